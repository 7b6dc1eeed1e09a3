/*
 * Replaces the outgoing screen tile by tile. create builds a shuffled list of column/row cells.
 * draw paints the outgoing frame, then covers the first tiles.size*alpha cells, in that random
 * order, with the matching pieces of the incoming frame.
 */
package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class MosaicTransition implements Transition {
  private static final MosaicTransition instance = new MosaicTransition();

  private float duration;
  private Interpolation interpolation;

  private float columns;
  private float rows;

  private Array<Vector2> tiles = new Array<Vector2>();

  /**
   * @param order Not used
   */
  public static MosaicTransition create(float duration, int order, int columns, int rows, Interpolation interpolation) {
    // Reuses the shared instance; the tiles are rebuilt and reshuffled on each call, so the reveal
    // order differs between calls.
    instance.duration = duration;
    instance.interpolation = interpolation;

    instance.tiles.clear();
    instance.columns = columns;
    instance.rows = rows;

    for (int i = 0; i < columns; i++) {
      for (int j = 0; j < rows; j++) {
        instance.tiles.add(new Vector2(i, j));
      }
    }

    instance.tiles.shuffle();
    return instance;
  }

  @Override
  public float getDuration() {
    return this.duration;
  }

  @Override
  public void draw(SpriteBatch batch, Texture currentScreen, Texture nextScreen, float alpha) {
    float w = currentScreen.getWidth();
    float h = currentScreen.getHeight();

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

    batch.begin();

    batch.draw(currentScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, currentScreen.getWidth(), currentScreen.getHeight(), false, true);

    if (this.interpolation != null) {
      alpha = this.interpolation.apply(alpha);
    }

    // Tile size in pixels: a 1280x720 frame with 8 columns and 6 rows gives 160x120 tiles.
    float sw = currentScreen.getWidth() / columns;
    float sh = currentScreen.getHeight() / rows;

    // With 48 tiles and alpha 0.5, i runs from 0 to 23, drawing 24 tiles; at alpha 1 all 48 are
    // drawn.
    for (int i = 0; i < tiles.size * alpha; i++) {
      Vector2 p = tiles.get(i);
      float x = p.x * sw;
      float y = p.y * sh;
      batch.draw(nextScreen, x, y, sw, sh, (int)x, (int)y, (int)sw, (int)sh, false, true);
    }

    batch.end();
  }
}
