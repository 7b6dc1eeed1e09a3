package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips the image so only its top two corners are rounded by mRadus; the bottom corners stay
 * square.
 */
public class UpRoundImageView extends ImageView {

    //设置圆角
    public static float mRadus = 16.f;

    //四个角的圆角半径（每个角 x、y 各一个值），只有上边两个角是圆角
    private float []radii = new float[]{mRadus,mRadus,mRadus,mRadus,0,0,0,0};
    /**
     * The left and top edges stay at 0; onDraw only updates right and bottom from the current
     * size.
     */
    private RectF rect = new RectF(0,0,0,0);
    private Path path = new Path();
    public UpRoundImageView(Context context) {
        super(context);
    }

    public UpRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused every frame, so it is reset first or shapes from earlier sizes would
        // pile up.
        path.reset();
        rect.right = getWidth();
        rect.bottom = getHeight();
        // radii is filled from mRadus when the view is built, so changing mRadus later only affects
        // views created afterwards.
        path.addRoundRect(rect,radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
