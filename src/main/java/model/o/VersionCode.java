/*
 * Mutable holder for an int c and a string v with getters and setters.
 */
package model.o;

public class VersionCode {
    int c;
    String v;

    public int getC() {
        return c;
    }

    public String getV() {
        return v;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setV(String v) {
        this.v = v;
    }
}
