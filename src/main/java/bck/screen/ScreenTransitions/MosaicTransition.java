package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.l;
import com.badlogic.gdx.utils.Array;

/**
 * Reveals the incoming screen one tile at a time over a columns by rows grid.
 */
public class MosaicTransition implements Transition {
  /**
   * Shared instance: each create resets the tiles, duration and interpolation for every holder.
   */
  private static final MosaicTransition instance = new MosaicTransition();

  private float duration;
  private Interpolation interpolation;

  private float columns;
  private float rows;

  private Array<l> tiles = new Array<l>();

  /**
   * @param order Not used
   */
  public static MosaicTransition create(float duration, int order, int columns, int rows, Interpolation interpolation) {
    instance.duration = duration;
    instance.interpolation = interpolation;

    instance.tiles.d();
    instance.columns = columns;
    instance.rows = rows;

    // One tile per grid cell, so 4 columns by 3 rows gives 12 tiles.
    for (int i = 0; i < columns; i++) {
      for (int j = 0; j < rows; j++) {
        instance.tiles.add(new l(i, j));
      }
    }

    instance.tiles.e();
    return instance;
  }

  @Override
  public float getDuration() {
    return this.duration;
  }

  @Override
  public void draw(k batch, Texture currentScreen, Texture nextScreen, float alpha) {
    float w = currentScreen.a();
    float h = currentScreen.b();

    Gdx.g.glClearColor(0, 0, 0, 1);
    Gdx.g.glClear(Gdx.g.GL_COLOR_BUFFER_BIT);

    batch.a();

    batch.a(currentScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, currentScreen.a(), currentScreen.b(), false, true);

    if (this.interpolation != null) {
      alpha = this.interpolation.apply(alpha);
    }

    // Tile size in texels; a 1080-wide frame with 4 columns gives 270 per tile.
    float sw = currentScreen.a() / columns;
    float sh = currentScreen.b() / rows;

    // Example: at alpha 0.5 with 12 tiles, tiles 0 to 5 are drawn, each copying its own grid cell
    // from the incoming screen.
    for (int i = 0; i < tiles.b * alpha; i++) {
      l p = tiles.a(i);
      float x = p.d * sw;
      float y = p.e * sh;
      batch.a(nextScreen, x, y, sw, sh, (int)x, (int)y, (int)sw, (int)sh, false, true);
    }

    batch.b();
  }
}
