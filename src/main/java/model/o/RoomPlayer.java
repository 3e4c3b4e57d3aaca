/*
 * Plain mutable data holder with no logic: most fields come in matching pairs suffixed 1 and 2
 * (strings pk, pn and pp, floats r, and booleans Pv), alongside a string c, a long time and a
 * boolean fr. Every field except p1Pv and p2Pv has a getter and setter. Those two are public
 * fields with no accessors. time, p1r and p2r are package-private, so code in model.o can also set
 * them directly.
 */
package model.o;

public class RoomPlayer {
    private String pk1;
    private String pn1;

    private String pk2;
    private String pn2;
    public boolean p1Pv;
    public boolean p2Pv;
    private String c;
    long time;
    private String pp1,pp2;
    float p1r,p2r;

    public String getC() {
        return c;
    }

    public float getP1r() {
        return p1r;
    }

    public float getP2r() {
        return p2r;
    }

    public String getPk1() {
        return pk1;
    }

    public String getPk2() {
        return pk2;
    }

    public String getPn1() {
        return pn1;
    }

    public String getPn2() {
        return pn2;
    }

    public String getPp1() {
        return pp1;
    }

    public String getPp2() {
        return pp2;
    }

    public long getTime() {
        return time;
    }

    /**
     * Declared here rather than with the other fields; it defaults to false until setFr is called.
     */
    private boolean fr;
    public boolean isFr() {
        return fr;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setFr(boolean fr){this.fr=fr;}
    public void setP1r(float p1r) {
        this.p1r = p1r;
    }
    public void setP2r(float p2r) {
        this.p2r = p2r;
    }
    public void setPk1(String pk1) {
        this.pk1 = pk1;
    }

    public void setPk2(String pk2) {
        this.pk2 = pk2;
    }

    public void setPn1(String pn1) {
        this.pn1 = pn1;
    }

    public void setPn2(String pn2) {
        this.pn2 = pn2;
    }

    public void setPp1(String pp1) {
        this.pp1 = pp1;
    }

    public void setPp2(String pp2) {
        this.pp2 = pp2;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
