package app.core;

import android.util.Log;

public class EloRating {

    /**
     * Returns only A's new rating; isYou true means A won. With ra=1600, rb=1400, k=32 and a win:
     * 1600 + 32*0.240 = 1607.69.
     */
    public static float calculateNewRating(float ra, float rb, int k, boolean isYou) {
        Log.d("RatingUtils", "EloRating: ra:" + ra + " rb:" + rb + " isYou:" + isYou);
        float ea = expectedScore(ra, rb);
        float eb = expectedScore(rb, ra);
        if (isYou) {
            ra = ra + k * (1 - eb);
            rb = rb + k * (0 - ea);
        } else {
            ra = ra + k * (0 - eb);
            rb = rb + k * (1 - ea);
        }

        System.out.print("Updated Ratings:-\n");
        Log.d("RatingUtils", "EloRating: " + "Updated Ratings:-\n");

        // Rounding to six decimals affects only the log text; the returned value is unrounded.
        String msg = "Ra = " + (Math.round(ra * 1000000.0) / 1000000.0) + " Rb = " + (Math.round(rb * 1000000.0) / 1000000.0);

        System.out.print(msg);
        Log.d("RatingUtils", "EloRating: " + msg);
        Log.d("RatingUtils", "EloRating: ra:" + ra + " rb:" + rb);
        return ra;
    }

    // To calculate expected score of player A for single game
    // ra and rb = current ratings of two player A and B
    // return: expected score of player A vs B for single game
    private static float expectedScore(float ra, float rb) {
        float color;

        // The exponent is (ra - rb), so this returns the second player's expected score: ra=1600,
        // rb=1400 gives 1/(10^0.5+1) = 0.240.
        color = 1.0F / ((float) Math.pow(10.0, (ra - rb) * 1.0F / 400.0F) * 1.0F + 1.0F);


        return color;

    }


}
