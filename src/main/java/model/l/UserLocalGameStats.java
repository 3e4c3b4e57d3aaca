/*
 * Holds five flags, one for each level from 2 to 6, each false until its setter runs; level 1 has
 * no flag.
 */
package model.l;

/**
 * Which computer levels (2 to 6) the player has unlocked, stored as JSON in the preferences.
 */
public class UserLocalGameStats {
    private boolean l2;
    private boolean l3;
    private boolean l4;
    private boolean l5;
    private boolean l6;

    /**
     * A newly built object has every level locked, since all flags start false.
     */
    public UserLocalGameStats() {
    }

    public boolean isL2() { return l2; }
    public void setL2(boolean l2) { this.l2 = l2; }
    public boolean isL3() { return l3; }
    public void setL3(boolean l3) { this.l3 = l3; }
    public boolean isL4() { return l4; }
    public void setL4(boolean l4) { this.l4 = l4; }
    public boolean isL5() { return l5; }
    public void setL5(boolean l5) { this.l5 = l5; }
    public boolean isL6() { return l6; }
    public void setL6(boolean l6) { this.l6 = l6; }
}
