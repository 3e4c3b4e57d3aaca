/*
 * Mutable holder tying a uid string and a stats object to a pendingWrite flag, built empty or all
 * at once through the three-argument constructor. Getters and setters read and change each field.
 */
package model.o;

import model.l.UserStatsFirestore;

public class UserStatsPendingWrites {
    private String uid;
    private boolean pendingWrite;
    private UserStatsFirestore stats;

    public UserStatsPendingWrites() {
        // Only sets pendingWrite to false, which is already the default; uid and stats stay null.
        pendingWrite=false;
    }

    public UserStatsPendingWrites(String uid, boolean pendingWrite, UserStatsFirestore stats) {
        this.uid = uid;
        this.pendingWrite = pendingWrite;
        this.stats = stats;
    }

    public UserStatsFirestore getStats() {
        return stats;
    }

    public String getUid() {
        return uid;
    }

    public boolean isPendingWrite() {
        return pendingWrite;
    }

    public void setPendingWrite(boolean pendingWrite) {
        this.pendingWrite = pendingWrite;
    }

    public void setStats(UserStatsFirestore stats) {
        this.stats = stats;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
