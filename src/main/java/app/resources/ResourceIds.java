package app.resources;

/**
 * Holds a generated view id as a raw value.
 */
public final class ResourceIds {
    /**
     * Set once in the static block and final, so it cannot change after class load.
     */
    public static final int resId;

    static {
        resId = 2131297060;
    }
}
