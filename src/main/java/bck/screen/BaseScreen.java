/*
 * Base for screens that ScreenTransitionManager drives through show, resize, render, pause,
 * resume, hide and onLeave.
 */
package bck.screen;

import app.core.ScreenSize;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.InputProcessor;

public abstract class BaseScreen {
  protected ScreenTransitionManager game;
  protected OrthographicCamera camera;
  protected boolean paused = false;

  public BaseScreen(ScreenTransitionManager game) {
    this.game = game;
    // The camera spans the design resolution rather than the back buffer, centred so (0,0) is the
    // design area's bottom-left corner.
    camera = new OrthographicCamera(ScreenSize.designWidth, ScreenSize.designHeight);
    camera.position.set(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, 0);
    camera.update();
  }

  public abstract void render(float delta);
  public abstract void resize(int width, int height);
  public abstract void show();
  public abstract void hide();
  public abstract InputProcessor getInputProcessor();
  public abstract void pause();
  /**
   * The manager calls resume when a switch to this screen completes.
   */
  public void resume() {}
  public abstract void loadAssets();
  public abstract void onLeave();
  
}
