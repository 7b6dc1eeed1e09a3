/*
 * Runs screens and animated switches between them as the libGDX ApplicationListener. switchScreen
 * sets the incoming screen, shows and sizes it, pauses both screens and detaches input. While
 * nextScreen is non-null, render advances elapsed, draws each screen into its own framebuffer and
 * lets the Transition combine them. Once elapsed reaches the duration, the old screen gets onLeave
 * and hide, and the new one is resumed, receives input and becomes current. resize, pause and
 * resume are forwarded to whichever screens exist.
 */
package bck.screen;

import app.core.GameAssets;
import bck.screen.ScreenTransitions.Transition;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.Pixmap;

public abstract class ScreenTransitionManager implements ApplicationListener {
  protected BaseScreen currentScreen;
  private BaseScreen nextScreen;
  private SpriteBatch batch;
  private FrameBuffer currentFrame; //FrameBuffer
  private FrameBuffer nextFrame;  //FrameBuffer
  private Transition transition;
  private float elapsed;
  private boolean fboCreated;

  public void switchScreen(BaseScreen screen, Transition transition) {
    switchScreen(screen, transition, true);
  }

  /**
   * renderCurrentScreen only controls one render(0) call on the incoming screen, made right after
   * it is sized.
   */
  public void switchScreen(BaseScreen screen, Transition transition, boolean renderCurrentScreen) {
    int backBufferWidth = Gdx.graphics.getWidth();
    int backBufferHeight = Gdx.graphics.getHeight();
    // Frames are sized from the back buffer on the first switch only; resize does not recreate
    // them, while dispose() frees them and clears the flag so the next switch builds new ones.
    if (!fboCreated) {
      currentFrame = new FrameBuffer(Pixmap.Format.RGB888, backBufferWidth, backBufferHeight, false);
      nextFrame = new FrameBuffer(Pixmap.Format.RGB888, backBufferWidth, backBufferHeight, false);
      batch = new SpriteBatch();
      fboCreated = true;
    }

    this.nextScreen = screen;
    this.nextScreen.show();
    this.nextScreen.resize(backBufferWidth, backBufferHeight);

    if (renderCurrentScreen) {
      this.nextScreen.render(0);
    }
    if (this.currentScreen != null) {
      this.currentScreen.pause();
    }
    // Both screens stay paused and input is cut off until the switch completes; render() then hands
    // input to the new screen.
    this.nextScreen.pause();
    Gdx.input.setInputProcessor(null);
    this.transition = transition;
    this.elapsed = 0;
  }

  @Override
  public void render() {
    float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f);
    float rawDT = Gdx.graphics.getRawDeltaTime();

    // With no switch pending, only the current screen renders, using the raw, unclamped delta.
    if(nextScreen == null){
      if(currentScreen != null) {
        currentScreen.render(rawDT);
      }
    }
    else {
      float duration = 0;
      if(this.transition != null) {
        duration = this.transition.getDuration();
      }
      // Elapsed is clamped to the duration, so alpha never passes 1; with duration 0.5, elapsed
      // 0.45 and a 0.1 step, it becomes 0.5 and the switch completes this frame.
      this.elapsed = Math.min(this.elapsed + rawDT, duration);
      // A null transition completes the switch on the first render after switchScreen, with no
      // blended frame.
      if (this.transition == null || this.elapsed >= duration) {
        if (this.currentScreen != null) {
          this.currentScreen.onLeave();
          this.currentScreen.hide();
        }

        // finishLoading runs before the new screen resumes and gets input.
        GameAssets.getInstance().finishLoading();

        this.nextScreen.resume();
        Gdx.input.setInputProcessor(this.nextScreen.getInputProcessor());
        this.currentScreen = this.nextScreen;
        this.nextScreen = null;
        this.transition = null;

        System.gc();
      } else {
        try {
          this.currentFrame.begin();
          if (this.currentScreen != null) {
            this.currentScreen.render(rawDT);
          }
          this.currentFrame.end();

          this.nextFrame.begin();
          this.nextScreen.render(rawDT);
          this.nextFrame.end();

          // duration is positive here because elapsed, at least 0, is below it; elapsed 0.25 of a
          // 1.0 duration gives alpha 0.25.
          float alpha = this.elapsed / duration;

          this.transition.draw(this.batch, this.currentFrame.getColorBufferTexture(), this.nextFrame.getColorBufferTexture(), alpha);
        } catch (Exception | Error e) {
          // a failed transition frame is skipped
        }
      }
    }
  }

  @Override
  public void resize(int width, int height) {
    if(this.currentScreen != null){
      this.currentScreen.resize(width, height);
    }
    if(this.nextScreen != null){
      this.nextScreen.resize(width, height);
    }
  }

  @Override
  public void pause() {
    if(this.currentScreen != null){
      this.currentScreen.pause();
    }
  }

  @Override
  public void resume() {
    if(this.currentScreen != null){
      this.currentScreen.resume();
    }
  }

  @Override
  public void dispose() {
    if(this.currentScreen != null){
      this.currentScreen.hide();
    }

    if(this.nextScreen != null){
      this.nextScreen.hide();
    }

    // Frames and batch are freed only if a switch created them; both screen references are cleared
    // at the same point.
    if (fboCreated) {
      this.currentFrame.dispose();
      this.currentScreen = null;

      this.nextFrame.dispose();
      this.nextScreen = null;

      this.batch.dispose();
      fboCreated = false;
    }
  }
}
