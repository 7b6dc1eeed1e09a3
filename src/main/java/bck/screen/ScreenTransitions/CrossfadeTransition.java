/*
 * Fades the incoming screen over the outgoing one: the outgoing frame is drawn opaque, then the
 * incoming frame on top with its alpha eased by Interpolation.fade.
 */
package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;

public class CrossfadeTransition implements Transition {
  private static final CrossfadeTransition instance = new CrossfadeTransition();

  private float duration;

  /**
   * Returns one shared instance, so a later create call changes the duration of any instance
   * already handed out.
   */
  public static CrossfadeTransition create(float duration) {
    instance.duration = duration;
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

    alpha = Interpolation.fade.apply(alpha);

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

    batch.begin();
    batch.setColor(1, 1, 1, 1);
    // The final true flips vertically, since framebuffer textures are stored upside down relative
    // to SpriteBatch coordinates.
    batch.draw(currentScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, currentScreen.getWidth(), currentScreen.getHeight(), false, true);

    batch.setColor(1, 1, 1, alpha);
    batch.draw(nextScreen, 0, 0, 0, 0, w, h, 1, 1, 0, 0, 0, nextScreen.getWidth(), nextScreen.getHeight(), false, true);
    batch.end();
  }
}
