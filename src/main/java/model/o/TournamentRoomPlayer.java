/*
 * Mutable holder for a string-to-string map, an id string and a long ct, exposed through getters
 * and setters.
 */
package model.o;

import java.util.Map;

public class TournamentRoomPlayer {
    Map<String, String> map;
    String tId;
    long ct;

    public long getCt() {
        return ct;
    }

    /**
     * Returns the stored map itself, so callers' changes show through.
     */
    public Map<String, String> getMap() {
        return map;
    }

    public String gettId() {
        return tId;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}
