/*
 * App-wide mutable statics: three boolean flags, an argument name and an initially empty argument
 * array.
 */
package app.core;

public class AppFlags {
    public static boolean enabledFlag = true;
    public static boolean updatedFlag = false;
    public static boolean pendingFlag = false;
    public static String argumentName = "scrgument";
    public static String[] arguments = new String[]{};
}
