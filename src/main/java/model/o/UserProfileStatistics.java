/*
 * Pairs a profile object with a stats object in public fields.
 */
package model.o;

import model.l.UserStatsFirestore;

public class UserProfileStatistics {

    public MyUserFireStore profile;
    public UserStatsFirestore stats;

    public UserProfileStatistics() {
    }
}
