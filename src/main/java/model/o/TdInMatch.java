/*
 * Mutable holder with public fields only and an empty constructor.
 */
package model.o;

public class TdInMatch {
    public String wUid,bUid,tId;
    public int teamId;
    public float wr,br;
    public TdInMatch(){}
}
