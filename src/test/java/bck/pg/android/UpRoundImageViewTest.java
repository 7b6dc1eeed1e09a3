/*
 * Renders UpRoundImageView into a bitmap and samples pixels: the top corners must be cut round and
 * the bottom corners left square.
 */
package bck.pg.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.UpRoundImageView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE mode makes the canvas draw real pixels, so getPixel reads what the view painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpRoundImageViewTest {
    @Test
    public void clipsOnlyTheTopCornersRound() {
        UpRoundImageView view = new UpRoundImageView(RuntimeEnvironment.getApplication());
        // FIT_XY stretches the colour drawable over the whole 100 by 60 view, so every pixel the
        // clip keeps is red.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 100, 60);
        // A new ARGB_8888 bitmap starts fully transparent, so pixels the clip leaves unpainted
        // read as TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // mRadus is 16: a top corner pixel lies outside the arc, one 16 px in along the edge inside.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(98, 1));
        assertEquals(Color.RED, bitmap.getPixel(16, 1));
        assertEquals(Color.RED, bitmap.getPixel(50, 30));
        assertEquals(Color.RED, bitmap.getPixel(0, 59));
        assertEquals(Color.RED, bitmap.getPixel(99, 59));
    }
}
