/*
 * App-wide mutable statics: a retry count of 3 and two flags starting false.
 */
package app.core;

public class AppConstants {

    public static int retryCount = 3;
    public static boolean needsUpdate = false;
    public static boolean isEnabled = false;
}
