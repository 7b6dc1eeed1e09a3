package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;

public class CrossfadeTransition implements Transition {
  /**
   * create reuses one shared instance, so a later create also changes the duration of any
   * transition already handed out.
   */
  private static final CrossfadeTransition instance = new CrossfadeTransition();

  private float duration;

  public static CrossfadeTransition create(float duration) {
    instance.duration = duration;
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

    // The linear progress is eased before it is used as the incoming screen's opacity.
    alpha = Interpolation.e.apply(alpha);

    Gdx.g.glClearColor(0, 0, 0, 1);
    Gdx.g.glClear(Gdx.g.GL_COLOR_BUFFER_BIT);

    batch.a();
    batch.a(1, 1, 1, 1);
    batch.a(currentScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, currentScreen.a(), currentScreen.b(), false, true);

    // The outgoing screen is drawn opaque, and the incoming screen is drawn over it with the eased
    // alpha.
    batch.a(1, 1, 1, alpha);
    batch.a(nextScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, nextScreen.a(), nextScreen.b(), false, true);
    batch.b();
  }
}
