/*
 * One shared Random; nextInt returns 0 to bound−1, and bound must be positive.
 */
package utils;

import java.util.Random;

public class RandomUtil {
    private static final Random random = new Random();

    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
