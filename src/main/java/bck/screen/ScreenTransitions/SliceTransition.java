package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

/**
 * Brings the incoming screen in as strips; directions 1 to 3 use vertical strips and direction 4
 * uses horizontal ones.
 */
public class SliceTransition implements Transition {
  /**
   * Shared instance: each create replaces the duration, direction, interpolation and slice list.
   */
  private static final SliceTransition instance = new SliceTransition();

  private float duration;
  private int direction;
  private Interpolation interpolation;

  private Array<Integer> order = new Array<Integer>();

  public static SliceTransition create(float duration, int direction, int slices, Interpolation interpolation) {
    instance.duration = duration;
    instance.direction = direction;
    instance.interpolation = interpolation;

    instance.order.clear();
    for (int i = 0; i < slices; i++) {
      instance.order.add(i);
    }
    instance.order.shuffle();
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

    // Both strip sizes come from the slice count; 1080 by 1920 with 10 slices gives 108 wide and
    // 192 tall.
    int sw = (int)(w / order.size);
    int sh = (int)(h / order.size);

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

    batch.begin();

    // keeps its value for directions the switch below does not handle
    float y = 0;

    batch.draw(
        currentScreen,
        0, 0, 0, 0,
        w, h,
        1, 1,
        0,
        0, 0,
        currentScreen.getWidth(), currentScreen.getHeight(),
        false, true
    );

    if (this.interpolation != null) {
      alpha = this.interpolation.apply(alpha);
    }

    for (int i = 0; i < order.size; i++) {
      int sx = i * sw;
      float x = sx;

      int rank = this.order.get(i);

      // The start distance grows with the slice's rank. With 10 slices, rank 0 starts h away
      // and rank 9 starts 1.9h away, so strips move at different speeds but all land at alpha 1.
      float _h = (rank / (float)this.order.size + 1.0f) * h;

      switch (this.direction) {
        case 1:
          // vertical slices coming in from below
          y = -_h + _h * alpha;
          break;
        case 2:
          // vertical slices coming in from above
          y = _h - _h * alpha;
          break;
        case 3:
          // vertical slices alternating from below and above
          if (i % 2 == 0) {
            y = -_h + _h * alpha;
            break;
          }
          y = _h - _h * alpha;
          break;
        case 4: {
          // horizontal slices alternating from left and right
          y = i * sh;
          float _w = (rank / (float)this.order.size + 1.0f) * w;
          if (i % 2 == 0) {
            x = -_w + _w * alpha;
            break;
          }
          x = _w - _w * alpha;
          break;
        }
        default:
          break;
      }

      // Direction 4 and above draws full-width strips sh tall; lower values draw full-height
      // strips sw wide, each cut from the matching place in the source.
      if (this.direction >= 4) {
        batch.draw(
            nextScreen,
            x, y, 0, 0,
            w, sh,
            1, 1,
            0,
            0, i * sh, nextScreen.getWidth(), sh,
            false, true
        );
      } else {
        batch.draw(
            nextScreen,
            x, y, 0, 0,
            sw, h,
            1, 1,
            0,
            sx, 0, sw, nextScreen.getHeight(),
            false, true
        );
      }
    }

    batch.end();
  }
}
