/*
 * Holds the design resolution, 800 wide by 1200 tall, as mutable statics.
 */
package app.core;

public class ScreenSize {
    public static float designWidth = 800;
    public static float designHeight = 1200;
}
