/*
 * Maps a tournament record to and from the realtime database: each stored field has a getter and
 * setter the database uses by name, and toMap writes the same 28 keys for an update. The @Exclude
 * marks keep getTp and toMap out of what the database reads and writes, so no tp key is ever
 * stored.
 */
package model.l;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of TourList3: four seats (k uid, v "name~avatar~rating~verified", c computer), the games
 * g1 (k1-k2), g2 (k3-k4) and final gf, their winners w1, w2 and tw, entry e, prize w, state s
 * (1 open, 2 started, 3 over), full r, created ct, join deadline et, seats tt.
 */
public class TournamentDetails {
    private String k1;
    private String k2;
    private String k3;
    private String k4;
    private String v1;
    private String v2;
    private String v3;
    private String v4;
    /**
     * Primitive flags default to false, so a seat counts as not marked until its setter runs.
     */
    private boolean c1;
    private boolean c2;
    private boolean c3;
    private boolean c4;
    /**
     * Winner ids are null until set; toMap then writes null for them.
     */
    private String w1;
    private String w2;
    private String tw;
    /**
     * Game ids; like every string here, null when the record has none.
     */
    private String g1Id;
    private String g2Id;
    private String gfId;
    /**
     * The record's id is kept as an ordinary field, and toMap writes it along with the rest.
     */
    private String id;
    private String uId;
    private String n;
    /**
     * These ints default to 0 when the stored record lacks them, so an unset state s reads as 0,
     * which is none of the listed states.
     */
    private int e;
    private int w;
    private int s;
    private boolean r;
    /**
     * Kept as longs and boxed as Long by toMap, so large values are not narrowed.
     */
    private long ct;
    private long et;
    private int tt;

    /**
     * The no-argument constructor lets the database create the object before calling the setters.
     */
    public TournamentDetails() {
    }

    /**
     * Each getter and setter pair keeps the field's exact name, which is the key the database
     * reads and writes.
     */
    public String getK1() { return k1; }
    public void setK1(String k1) { this.k1 = k1; }
    public String getK2() { return k2; }
    public void setK2(String k2) { this.k2 = k2; }
    public String getK3() { return k3; }
    public void setK3(String k3) { this.k3 = k3; }
    public String getK4() { return k4; }
    public void setK4(String k4) { this.k4 = k4; }
    public String getV1() { return v1; }
    public void setV1(String v1) { this.v1 = v1; }
    public String getV2() { return v2; }
    public void setV2(String v2) { this.v2 = v2; }
    public String getV3() { return v3; }
    public void setV3(String v3) { this.v3 = v3; }
    public String getV4() { return v4; }
    public void setV4(String v4) { this.v4 = v4; }
    public boolean isC1() { return c1; }
    public void setC1(boolean c1) { this.c1 = c1; }
    public boolean isC2() { return c2; }
    public void setC2(boolean c2) { this.c2 = c2; }
    public boolean isC3() { return c3; }
    public void setC3(boolean c3) { this.c3 = c3; }
    public boolean isC4() { return c4; }
    public void setC4(boolean c4) { this.c4 = c4; }
    public String getW1() { return w1; }
    public void setW1(String w1) { this.w1 = w1; }
    public String getW2() { return w2; }
    public void setW2(String w2) { this.w2 = w2; }
    public String getTw() { return tw; }
    public void setTw(String tw) { this.tw = tw; }
    public String getG1Id() { return g1Id; }
    public void setG1Id(String g1Id) { this.g1Id = g1Id; }
    public String getG2Id() { return g2Id; }
    public void setG2Id(String g2Id) { this.g2Id = g2Id; }
    public String getGfId() { return gfId; }
    public void setGfId(String gfId) { this.gfId = gfId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * The lower-case u after get matches the field name uId and the "uId" key toMap writes.
     */
    public String getuId() { return uId; }
    public void setuId(String uId) { this.uId = uId; }
    public String getN() { return n; }
    public void setN(String n) { this.n = n; }
    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public int getW() { return w; }
    public void setW(int w) { this.w = w; }
    public int getS() { return s; }
    public void setS(int s) { this.s = s; }
    public boolean isR() { return r; }
    public void setR(boolean r) { this.r = r; }
    public long getCt() { return ct; }
    public void setCt(long ct) { this.ct = ct; }
    public long getEt() { return et; }
    public void setEt(long et) { this.et = et; }
    public int getTt() { return tt; }
    public void setTt(int tt) { this.tt = tt; }

    /**
     * The seats a tournament has; the same value as tt.
     */
    @Exclude
    public int getTp() { return tt; }

    /**
     * Builds a new map on each call, with primitives boxed and null strings kept as null entries;
     * a new field must be added here as well as to the accessors.
     */
    @Exclude
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("k1", k1);
        map.put("k2", k2);
        map.put("k3", k3);
        map.put("k4", k4);
        map.put("v1", v1);
        map.put("v2", v2);
        map.put("v3", v3);
        map.put("v4", v4);
        map.put("c1", c1);
        map.put("c2", c2);
        map.put("c3", c3);
        map.put("c4", c4);
        map.put("w1", w1);
        map.put("w2", w2);
        map.put("tw", tw);
        map.put("g1Id", g1Id);
        map.put("g2Id", g2Id);
        map.put("gfId", gfId);
        map.put("id", id);
        map.put("uId", uId);
        map.put("n", n);
        map.put("e", e);
        map.put("w", w);
        map.put("s", s);
        map.put("r", r);
        map.put("ct", ct);
        map.put("et", et);
        map.put("tt", tt);
        return map;
    }
}
