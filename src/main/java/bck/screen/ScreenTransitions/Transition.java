/*
 * Contract for switch effects: a duration, and a draw of both frames at progress alpha.
 */
package bck.screen.ScreenTransitions;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;

public interface Transition {
  public float getDuration();
  public void draw(SpriteBatch batch, Texture currentScreen, Texture nextScreen, float alpha);
}
