/*
 * Holds a player's game counts, coin and gem balances and ratings for Cloud Firestore, along with
 * counters for an opponent and for the last five and last ten games. Firestore fills and reads an
 * instance through the no-argument constructor and the short-named getters and setters, whose
 * names set the stored field keys. toMap and toValidMap both return the sparse map built by
 * generateMap. That map uses the same short keys but leaves out counters that are zero or negative
 * instead of writing them.
 */
package model.l;

import com.google.firebase.firestore.Exclude;

import java.util.HashMap;
import java.util.Map;

public class UserStatsFirestore {
    /**
     * Counts for the last ten and last five games; no constructor sets them, so they start at 0
     * and change only through the m10 and m5 setters.
     */
    private int last10Draws;
    private int last10Losses;
    private int last10Games;
    private int last10Wins;
    private int last5Draws;
    private int last5Losses;
    private int last5Games;
    private int last5Wins;
    public int vr;
    /**
     * Opponent counters; the no-argument constructor sets them to -1, which generateMap leaves out
     * because it writes only values above 0.
     */
    private int oppTotalGames;
    private int oppLosses;
    private int oppWins;
    private int oppDraws;
    /**
     * Balances are long, unlike the int counters, and generateMap always writes them, even when
     * they are 0.
     */
    private long totalCoins;
    private long totalGems;
    /**
     * rating has a getter and setter under the key r and appears in toString, but generateMap does
     * not write it.
     */
    private int rating;
    private float eloRating;

    private int totalGames;
    private int draws;
    private int losses;
    private int wins;
    private int streak;
    private int maxWinStreak;
    private int currentWinStreak;
    private int totalTies;
    private int tournamentWins;


    /**
     * Starting values for a new record: 2000 coins, 2 gems, rating and Elo rating 100, and
     * opponent counters -1; every other counter stays 0.
     */
    public UserStatsFirestore() {
        oppTotalGames = -1;
        oppLosses = -1;
        oppWins = -1;
        oppDraws = -1;
        totalCoins = 2000;
        totalGems = 2;
        rating = 100;
        eloRating = 100;
    }

    /**
     * Sets every field except the last-five and last-ten counters and vr, which stay 0.
     */
    public UserStatsFirestore(int oppTotalGames, int oppLosses, int oppWins, int oppDraws,
                              long totalCoins,
                              long totalGems, int totalGames, int draws, int losses, int wins, int streak, int maxWinStreak, int currentWinStreak, int rating, float eloRating, int totalTies, int tournamentWins) {
        this.oppTotalGames = oppTotalGames;
        this.oppLosses = oppLosses;
        this.oppWins = oppWins;
        this.oppDraws = oppDraws;
        this.totalCoins = totalCoins;
        this.totalGems = totalGems;
        this.totalGames = totalGames;
        this.draws = draws;
        this.losses = losses;
        this.wins = wins;
        this.streak = streak;
        this.maxWinStreak = maxWinStreak;
        this.currentWinStreak = currentWinStreak;
        this.rating = rating;
        this.eloRating = eloRating;
        this.totalTies = totalTies;
        this.tournamentWins = tournamentWins;
    }

    /**
     * tc, tg and er are always present, vr is always present, and each counter is added only when
     * above 0. For a no-argument instance the result is {tc=2000, tg=2, er=100.0, vr=159}, because
     * the opponent counters are -1 and the rest are 0. If this map is merged into an existing
     * document, a counter that has dropped to 0 is not written and keeps its stored value.
     */
    private Map<String, Object> generateMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tc", totalCoins);
        map.put("tg", totalGems);
        // The same rule applies to each counter below: 0 and negative values are left out, so a
        // reader finds the field missing rather than 0.
        if (totalGames > 0) {
            map.put("t", totalGames);
        }
        if (draws > 0) {
            map.put("d", draws);
        }
        if (losses > 0) {
            map.put("l", losses);
        }
        if (wins > 0) {
            map.put("w", wins);
        }
        if (streak > 0) {
            map.put("s", streak);
        }
        if (maxWinStreak > 0) {
            map.put("mw", maxWinStreak);
        }
        if (currentWinStreak > 0) {
            map.put("cw", currentWinStreak);
        }
        if (totalTies > 0) {
            map.put("tt", totalTies);
        }
        if (tournamentWins > 0) {
            map.put("tw", tournamentWins);
        }
        // er is written unconditionally, like the balances, so 0 or a negative Elo rating still
        // reaches the map.
        map.put("er", eloRating);

        if (oppTotalGames > 0) {
            map.put("ot", oppTotalGames);
        }
        if (oppLosses > 0) {
            map.put("ol", oppLosses);
        }
        if (oppWins > 0) {
            map.put("ow", oppWins);
        }
        if (oppDraws > 0) {
            map.put("od", oppDraws);
        }

        if (last5Games > 0) {
            map.put("m5t", last5Games);
        }
        if (last5Wins > 0) {
            map.put("m5w", last5Wins);
        }
        if (last5Losses > 0) {
            map.put("m5l", last5Losses);
        }
        if (last5Draws > 0) {
            map.put("m5d", last5Draws);
        }

        if (last10Games > 0) {
            map.put("m10t", last10Games);
        }
        if (last10Wins > 0) {
            map.put("m10w", last10Wins);
        }
        if (last10Losses > 0) {
            map.put("m10l", last10Losses);
        }
        if (last10Draws > 0) {
            map.put("m10d", last10Draws);
        }
        // The vr entry is always the constant 159, whatever the vr field holds.
        map.put("vr", 159);
        return map;
    }

    /**
     * The getter and setter names, not the field names, decide the Firestore keys (cw, d, er and
     * so on). They match the keys generateMap uses, so an object written directly and a map from
     * toMap name the same values alike.
     */
    public int getCw() {
        return currentWinStreak;
    }

    public int getD() {
        return draws;
    }

    public float getEr() {
        return eloRating;
    }

    public int getL() {
        return losses;
    }

    public int getM10d() {
        return last10Draws;
    }

    public int getM10l() {
        return last10Losses;
    }

    public int getM10t() {
        return last10Games;
    }

    public int getM10w() {
        return last10Wins;
    }

    public int getM5d() {
        return last5Draws;
    }

    public int getM5l() {
        return last5Losses;
    }

    public int getM5t() {
        return last5Games;
    }

    public int getM5w() {
        return last5Wins;
    }

    public int getMw() {
        return maxWinStreak;
    }

    public int getOd() {
        return oppDraws;
    }

    public int getOl() {
        return oppLosses;
    }

    public int getOt() {
        return oppTotalGames;
    }

    public int getOw() {
        return oppWins;
    }

    public int getR() {
        return rating;
    }

    public int getS() {
        return streak;
    }

    public int getT() {
        return totalGames;
    }

    public long getTc() {
        return totalCoins;
    }

    public long getTg() {
        return totalGems;
    }

    public int getTt() {
        return totalTies;
    }

    public int getTw() {
        return tournamentWins;
    }

    public int getW() {
        return wins;
    }

    public void setCw(int currentWinStreak) {
        this.currentWinStreak = currentWinStreak;
    }

    public void setD(int draws) {
        this.draws = draws;
    }

    public void setEr(float eloRating) {
        this.eloRating = eloRating;
    }

    public void setL(int losses) {
        this.losses = losses;
    }

    public void setM10d(int last10Draws) {
        this.last10Draws = last10Draws;
    }

    public void setM10l(int last10Losses) {
        this.last10Losses = last10Losses;
    }

    public void setM10t(int last10Games) {
        this.last10Games = last10Games;
    }

    public void setM10w(int last10Wins) {
        this.last10Wins = last10Wins;
    }

    public void setM5d(int last5Draws) {
        this.last5Draws = last5Draws;
    }

    public void setM5l(int last5Losses) {
        this.last5Losses = last5Losses;
    }

    public void setM5t(int last5Games) {
        this.last5Games = last5Games;
    }

    public void setM5w(int last5Wins) {
        this.last5Wins = last5Wins;
    }

    public void setMw(int maxWinStreak) {
        this.maxWinStreak = maxWinStreak;
    }

    public void setOd(int oppDraws) {
        this.oppDraws = oppDraws;
    }

    public void setOl(int oppLosses) {
        this.oppLosses = oppLosses;
    }

    public void setOt(int oppTotalGames) {
        this.oppTotalGames = oppTotalGames;
    }

    public void setOw(int oppWins) {
        this.oppWins = oppWins;
    }

    public void setR(int rating) {
        this.rating = rating;
    }

    public void setS(int streak) {
        this.streak = streak;
    }

    public void setT(int totalGames) {
        this.totalGames = totalGames;
    }

    public void setTc(long totalCoins) {
        this.totalCoins = totalCoins;
    }

    public void setTg(long totalGems) {
        this.totalGems = totalGems;
    }

    public void setTt(int totalTies) {
        this.totalTies = totalTies;
    }

    public void setTw(int tournamentWins) {
        this.tournamentWins = tournamentWins;
    }

    public void setW(int wins) {
        this.wins = wins;
    }

    /**
     * Returns the same map as toValidMap; both delegate to generateMap.
     */
    @Exclude
    public Map<String, Object> toMap() {
        return generateMap();
    }

    /**
     * Lists every field by its short key, including r and the raw -1 opponent defaults that the
     * map omits.
     */
    @Override
    public String toString() {
        return "UserStatsFirestore{" +
                "ot=" + oppTotalGames +
                ", ol=" + oppLosses +
                ", ow=" + oppWins +
                ", od=" + oppDraws +
                ", tc=" + totalCoins +
                ", tg=" + totalGems +
                ", t=" + totalGames +
                ", d=" + draws +
                ", l=" + losses +
                ", w=" + wins +
                ", s=" + streak +
                ", mw=" + maxWinStreak +
                ", cw=" + currentWinStreak +
                ", r=" + rating +
                ", er=" + eloRating +
                ", tt=" + totalTies +
                ", tw=" + tournamentWins +
                ", m5t=" + last5Games +
                ", m5w=" + last5Wins +
                ", m5l=" + last5Losses +
                ", m5d=" + last5Draws +
                ", m10t=" + last10Games +
                ", m10w=" + last10Wins +
                ", m10l=" + last10Losses +
                ", m10d=" + last10Draws +
                '}';
    }

    @Exclude
    public Map<String, Object> toValidMap() {
        return generateMap();
    }
}
