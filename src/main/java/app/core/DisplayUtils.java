/*
 * Reads display metrics from a Context's resources to convert pixels to dp and give the screen
 * height in pixels.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }

    public static float pxToDp(Context context, float px) {
        // Divides by density, so 300 px at density 2.0 gives 150 dp.
        return px / getDisplayMetrics(context).density;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

}
