/*
 * Holds static settings; only version gets an initial value, and prepare does nothing.
 */
package app.core;

public class Defaults {

    private static int version = 1;
    private static float scale;
    private static boolean enabled;

    public static void prepare() {
    }

}
