/*
 * Slides the outgoing screen off while the incoming one follows from the opposite side. x1/y1
 * offset the outgoing frame by alpha times the width or height, and x2/y2 keep the incoming frame
 * exactly one screen-length behind it.
 */
package bck.screen.ScreenTransitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;

public class SlideTransition implements Transition {
  private static final SlideTransition instance = new SlideTransition();

  private float duration;
  private int direction;
  private Interpolation interpolation;

  /**
   * Returns one shared instance, so a later create call changes the settings of every user.
   */
  public static SlideTransition create(float duration, int direction, Interpolation interpolation) {
    instance.duration = duration;
    instance.direction = direction;
    instance.interpolation = interpolation;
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

    float x1 = 0, y1 = 0;
    float x2 = 0, y2 = 0;

    if (this.interpolation != null) {
      alpha = this.interpolation.apply(alpha);
    }

    // Codes 1 to 4 slide left, right, up and down; any other value leaves all offsets at 0, so the
    // outgoing frame covers the incoming one until the switch ends.
    switch (this.direction) {
    case 1: // slide left
      // With w 800 and alpha 0.25, x1 is -200 and x2 is 600.
      x1 = -w * alpha;
      x2 = x1 + w;
      break;
    case 2: // slide right
      x1 = w * alpha;
      x2 = x1 - w;
      break;
    case 3: // slide up
      y1 = h * alpha;
      y2 = y1 - h;
      break;
    case 4: // slide down
      y1 = -h * alpha;
      y2 = y1 + h;
      break;
    }

    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

    batch.begin();

    // The incoming frame is drawn first and the outgoing frame over it.
    batch.draw(
        nextScreen, 
        x2, y2, 0, 0, 
        w, h, 
        1, 1, 
        0, 
        0, 0, 
        nextScreen.getWidth(), nextScreen.getHeight(),
        false, true
        );

    batch.draw(
        currentScreen, 
        x1, y1, 0, 0, 
        w, h, 
        1, 1, 
        0, 
        0, 0, 
        currentScreen.getWidth(), currentScreen.getHeight(),
        false, true
        );

    batch.end();
  }
}
