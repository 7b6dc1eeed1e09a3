/*
 * Builds and runs the title screen on a scene2d Stage: render installs the stage as the input
 * processor, counts elapsed time, builds the scene once the queued assets report loaded, then
 * clears the screen and acts and draws the stage. The scene layers a scrolling landscape, four
 * animated animals, a title, a bobbing "Press Start" label, four grey icon buttons and an info
 * icon. Two mode buttons sit in modeGroup, shifted 800 units right; the first touch on the stage
 * slides them in and slides the animals out. Pressing a mode button switches to MatchScreen or
 * GameScreen. Shared state ties the parts together: popupGroup allows one dialog at a time,
 * leftButton's touchable flag tells the other listeners whether a dialog is open, and elapsedTime
 * must pass one second before touches count.
 */
package app.screen;

import app.core.Defaults;
import app.core.GameAssets;
import app.core.Global;
import app.core.ScreenSize;
import bck.screen.BaseScreen;
import bck.screen.ScreenTransitionManager;
import bck.screen.ScreenTransitions.MosaicTransition;
import bck.screen.ScreenTransitions.SliceTransition;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Implements both listener interfaces only so that it can be placed in its own input multiplexer;
 * every one of those callbacks returns false.
 */
public class StartScreen extends BaseScreen
   implements GestureListener, InputProcessor
{
   // ------------------------- start private members -------------------------
   private boolean firstFrame = true;
   /**
    * Seconds of rendering since this screen was created, including time spent waiting for assets.
    * The mode buttons and StartClickListener ignore touches until it exceeds 1.
    */
   private float elapsedTime = 0;
   /**
    * StartClickListener acts only while this is 0 and then increments it, so the intro slide runs
    * at most once.
    */
   private int clickCount = 0;
   /**
    * Read by buildScene to choose between the intro layout and the direct layout.
    * StartClickListener also uses it to decide whether its timing and dialog gate applies.
    */
   private boolean showIntro = true;
   private Music backgroundMusic;
   private Stage stage;
   /**
    * Shared colour for the four button icons and the info icon.
    */
   private Color tint = new Color(0.28235295f, 0.44313726f, 0.58431375f, 1);
   private Group rootGroup;
   /**
    * Non-null while a warning or wrench dialog is open. Both show methods return early when it is
    * set, and their close handlers set it back to null.
    */
   private Group popupGroup;
   /**
    * These four buttons are made untouchable while a dialog is open. leftButton.isTouchable() is
    * also read by the mode buttons and StartClickListener as the "no dialog open" test.
    */
   private Image leftButton;
   private Image middleButton;
   private Image rightButton;
   private Image musicButton;
   private Group animalsGroup;
   /**
    * Starts at x 800. StartClickListener moves it by -800, which brings it to x 0.
    */
   private Group modeGroup;
   private Group mode1Button;
   private Group mode2Button;
   private Label pressStartLabel;

   // ------------------------- public properties -------------------------
   private InputMultiplexer inputMultiplexer = new InputMultiplexer();
   @Override
   public InputProcessor getInputProcessor()
   {
      return inputMultiplexer;
   }

   // -------------------- region Constructors --------------------
   public StartScreen(ScreenTransitionManager game) {
      // The processors are added in order, so gesture detection sees each event before this
      // screen's InputProcessor methods do.
      super(game);
      inputMultiplexer.addProcessor(new GestureDetector(this));
      inputMultiplexer.addProcessor(this);
      // With catching turned off, the back key is not kept from the platform.
      Gdx.input.setCatchBackKey(false);
      
      // StretchViewport maps the fixed design size onto the whole window and stretches it when the
      // aspect ratio differs. The anonymous subclass hooks key presses: P runs Defaults.prepare,
      // then normal stage key dispatch continues and its result is returned.
      this.stage = new Stage(new StretchViewport(ScreenSize.designWidth, ScreenSize.designHeight))
      {
         @Override
         public boolean keyDown(int keyCode)
         {
            if (keyCode == Input.Keys.P) Defaults.prepare();
            return super.keyDown(keyCode);
         }
      };
      Global.setBannerVisible(false);
      Global.setBannerVisible(true);  
      // Prints the real window size in pixels, as opposed to the design size used by the stage.
      System.out.println("(StartScreen) Gdx.graphics.getWidth() = " + Gdx.graphics.getWidth());
      System.out.println("(StartScreen) Gdx.graphics.getHeight() = " + Gdx.graphics.getHeight());
      // Language index 1 is sent when Global.chinese is set, otherwise 0. The info icon sends the
      // same value again before it shows the consent form.
      Global.adController.setLanguageIndex(Global.chinese ? 1 : 0);
   }
   // -------------------- endRegion --------------------

   // ------------------------ region Screen Drawing Methods ------------------------
   @Override
   public void render(float delta)
   {  
      // This replaces whatever input processor was installed before, on every frame, so touches
      // reach the stage actors and their listeners.
      Gdx.input.setInputProcessor(stage); // need this for buttons to work !
      // elapsedTime is advanced before buildScene, so the one-second touch gate counts from the
      // first render, not from the end of loading.
      elapsedTime += delta;
      // Until loading finishes, only the clear colour below is drawn.
      buildScene(); // builds the scene once, as soon as the assets are loaded
      
      Gdx.gl.glClearColor(0.85f, 0.9f, 1.0f, 1);
      Gdx.gl.glClearColor(0.7f, 0.9f, 0.9f, 1);
      // glClear uses the colour set most recently, so the frame is cleared to (0.7, 0.9, 0.9).
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
      
      // Stage.act() with no argument advances every actor's actions by the frame delta, capped at
      // 1/30 s. This drives all the looping animations, the scrolling and the slides.
      stage.act();
      stage.draw();         
   } 

   /**
    * Runs the build on the first call where assets.update() returns true. Before that it does
    * nothing, and firstFrame prevents any later rebuild.
    */
   public void buildScene()
   {
      GameAssets assets = GameAssets.getInstance();
      // assets.update() comes first in the condition, so it is still called on every frame after
      // the scene exists; only the body is skipped.
      if (assets.update() && firstFrame)
      {
         firstFrame = false;
            
         // Picks a banner height from the screen height in dp. Below 100 it is 0, below 400 it is
         // 32, below 700 it is 50, and otherwise 90. For example, 640 dp gives 50.
         int screenHeight = Global.getScreenHeightDp();
         int bannerHeight;
         if (screenHeight < 100)
         {
            bannerHeight = 0;
         }
         else if (screenHeight < 400)
         {
            bannerHeight = 32;
         }
         else if (screenHeight < 700)
         {
            bannerHeight = 50;
         }
         else
         {
            bannerHeight = 90;
         }
         
         // Converts the banner height into design units by multiplying it by designHeight /
         // screenHeight. The compound *= stores the result back into the int, so any fraction is
         // dropped.
         bannerHeight *= ScreenSize.designHeight / screenHeight;
         rootGroup = new Group();
         rootGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);
         rootGroup.setScaleY((ScreenSize.designHeight-bannerHeight)/ScreenSize.designHeight); // shrink the scene to leave room for the banner
         // Align.top positioning depends on the group's size, so the position is set again once
         // the size is known. With width W and height H - b, the top-centre anchor at (W/2, H)
         // puts the group's corner at (0, b). The scene then starts just above the banner strip.
         rootGroup.setSize(ScreenSize.designWidth, ScreenSize.designHeight-bannerHeight);
         rootGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);
         stage.addActor(rootGroup);
         
         // The track loops at a quarter of full volume. It starts only when Global.active is set,
         // and the music button toggles it later.
         backgroundMusic = assets.get("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
         backgroundMusic.setLooping(true);
         backgroundMusic.setVolume(0.25f);
         if (Global.active)
            backgroundMusic.play();
         else
            backgroundMusic.stop();
         
         // scene2d draws children in the order they were added. The background is added first, so
         // it sits behind everything else in rootGroup.
         buildBackground();
         
         // Keeping the animals in one group lets StartClickListener slide all four out and remove
         // them with a single action.
         animalsGroup = new Group();
         rootGroup.addActor(animalsGroup);

         // Every button listener below captures this atlas to swap between the pressed and
         // released button regions.
         TextureAtlas atlas = assets.get("image/GameAssets.txt", TextureAtlas.class);
         // Image's default origin is its bottom-left corner. The parrot therefore rocks about that
         // corner, between 30 and 40 degrees, every 0.5 s.
         Image parrot = new Image(atlas.findRegion("parrot"));
         parrot.setPosition(300, 340, Align.center);
         parrot.setRotation(30);
         parrot.addAction(Actions.forever(Actions.sequence(
               Actions.rotateBy(10, 0.25f),
               Actions.rotateBy(-10, 0.25f))));         
         animalsGroup.addActor(parrot);
         
         Image penguin = new Image(atlas.findRegion("penguin"));
         penguin.setPosition(550, 350, Align.center);
         penguin.setRotation(-20);
         penguin.setScale(0.9f);
         // Starting from scale 0.9, the penguin squashes to 0.8 in Y and back every 0.5 s, while
         // its X scale stays at 0.9.
         penguin.addAction(Actions.forever(Actions.sequence(
               Actions.scaleBy(0, -0.1f, 0.25f),
               Actions.scaleBy(0, 0.1f, 0.25f))));
         animalsGroup.addActor(penguin);

         Image giraffe = new Image(atlas.findRegion("giraffe"));
         giraffe.setPosition(560, 700, Align.center);
         giraffe.setRotation(-30);
         giraffe.setScale(0.8f);
         // The giraffe bobs 10 units up and to the right and back, repeating every 0.5 s.
         giraffe.addAction(Actions.forever(Actions.sequence(
               Actions.moveBy(10, 10, 0.25f),
               Actions.moveBy(-10, -10, 0.25f))));
         animalsGroup.addActor(giraffe);
         
         Image monkey = new Image(atlas.findRegion("monkey"));
         monkey.setPosition(240, 730, Align.center);
         // A centred origin makes the monkey spin about its middle. Each cycle adds a full 360
         // degrees in 0.5 s and then rests 0.5 s, so the rotation value keeps growing (40, 400,
         // 760, and so on) while looking the same.
         monkey.setOrigin(Align.center);
         monkey.setRotation(40);
         monkey.setScale(0.7f);
         monkey.addAction(Actions.forever(Actions.sequence(
               Actions.rotateBy(360, 0.5f), 
               Actions.delay(0.5f))));
         animalsGroup.addActor(monkey);
         
         // The title uses the default font in a red tone at 1.35 times scale. Its text comes from
         // Global.localize("title").
         LabelStyle titleLabelStyle = new LabelStyle(Global.defaultFont, new Color(1, 0.25f, 0.25f, 1));
         Label titleLabel = new Label(Global.localize("title"), titleLabelStyle);
         titleLabel.setAlignment(Align.center);
         titleLabel.setFontScale(1.35f);
         titleLabel.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f + 440, Align.center);
         titleLabel.setAlignment(Align.center);

         Global.sizeToText(titleLabel);
         rootGroup.addActor(titleLabel);
         // Set again after Global.sizeToText and addActor, so the centring uses the label's
         // size at this point. The same applies to the press-start label and the mode labels.
         titleLabel.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f + 440, Align.center);

         // The group is centred 200 units below the design centre. Scaling the group by 0.8
         // shrinks the label and its bobbing motion together.
         Group pressGroup = new Group();
         pressGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f - 200, Align.center );
         rootGroup.addActor(pressGroup);
         LabelStyle pressStartLabelStyle = new LabelStyle(Global.defaultFont, new Color(0.75f, 0.75f, 1, 1));
         pressStartLabel = new Label("Press Start", pressStartLabelStyle);
         pressStartLabel.setPosition(0, 0, Align.center);
         pressStartLabel.setAlignment(Align.center);
         Global.sizeToText(pressStartLabel);
         pressGroup.addActor(pressStartLabel);
         pressGroup.setScale(0.8f);
         // moveBy offsets are relative, so the label bobs 10 units up and back down each second
         // around the position set last.
         pressStartLabel.addAction(Actions.forever(
               Actions.sequence(
                     Actions.moveBy(0, 10, 0.5f),
                     Actions.moveBy(0, -10, 0.5f))));
         pressStartLabel.setPosition(0, 0, Align.center);
         
         // createGreyButton has already added the button to rootGroup. In scene2d, adding it again
         // removes it first and re-adds it, which moves it to the end of the draw order.
         leftButton = createGreyButton(atlas);
         leftButton.setPosition(ScreenSize.designWidth * 0.5f + -270, 80, Align.center);
         rootGroup.addActor(leftButton);
         leftButton.setVisible(false);
         leftButton.setVisible(true);

         // The icon is added after its button so it draws on top. createIcon makes it untouchable,
         // so a touch on the icon goes to the button underneath.
         final Image medal = createIcon(atlas, "medal2");
         medal.setPosition(ScreenSize.designWidth * 0.5f + -270, 85, Align.center);
         medal.setColor(tint);
         rootGroup.addActor(medal);
         // All four icon buttons follow one press pattern. touchDown shows the grey_button09
         // region, lowers the height from 122.5 to 112.5 and drops the icon 10 units. touchUp
         // restores grey_button08, the height and the icon, then runs the button's action.
         // touchDown must return true for scene2d to deliver touchUp to this listener, and touchUp
         // arrives even if the finger was released off the button.
         leftButton.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               leftButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
               leftButton.setHeight(112.5f);
               medal.setY(medal.getY() - 10);
               event.handle();
               return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               leftButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
               leftButton.setHeight(122.5f);
               medal.setY(medal.getY() + 10);
               // Runs Global.showAchievements on release.
               Global.showAchievements();
               event.handle();
            }
         });         

         middleButton = createGreyButton(atlas);
         middleButton.setPosition(ScreenSize.designWidth * 0.5f + -90, 80, Align.center);
         rootGroup.addActor(middleButton);         
         final Image leaderboards = createIcon(atlas, "leaderboardsComplex");
         leaderboards.setPosition(ScreenSize.designWidth * 0.5f + -90, 85, Align.center);
         leaderboards.setColor(tint);
         rootGroup.addActor(leaderboards);      
         middleButton.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               middleButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
               middleButton.setHeight(112.5f);
               leaderboards.setY(leaderboards.getY() - 10);
               event.handle();
               return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               middleButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
               middleButton.setHeight(122.5f);
               leaderboards.setY(leaderboards.getY() + 10);
               // Runs Global.showLeaderboards on release.
               Global.showLeaderboards();
               event.handle();
            }
         });
         
         
         rightButton = createGreyButton(atlas);
         rightButton.setPosition(ScreenSize.designWidth * 0.5f + 90, 80, Align.center);
         rootGroup.addActor(rightButton);         
         final Image exitIcon = createIcon(atlas, "exit");
         exitIcon.setPosition(ScreenSize.designWidth * 0.5f + 90, 85, Align.center);
         exitIcon.setColor(tint);
         rootGroup.addActor(exitIcon);
         rightButton.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               rightButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
               rightButton.setHeight(112.5f);
               exitIcon.setY(exitIcon.getY() - 10);
               event.handle();
               return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               rightButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
               rightButton.setHeight(122.5f);
               exitIcon.setY(exitIcon.getY() + 10);
               // The dialog shown depends on Global.isSignedIn() at release time.
               if (Global.isSignedIn())
                  showWarningDialog(atlas);
               else
                  showWrenchDialog(atlas);
               event.handle();
            }
         });
         
         musicButton = createGreyButton(atlas);
         musicButton.setPosition(ScreenSize.designWidth * 0.5f + 270, 80, Align.center);
         rootGroup.addActor(musicButton);
         // The starting icon matches Global.active at build time. The release handler swaps it
         // after each toggle.
         final Image musicIcon = createIcon(atlas, Global.active ? "musicOn" : "musicOff");
         musicIcon.setPosition(ScreenSize.designWidth * 0.5f + 270, 85, Align.center);
         musicIcon.setColor(tint);
         rootGroup.addActor(musicIcon);
         musicButton.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               musicButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
               musicButton.setHeight(112.5f);
               musicIcon.setY(musicIcon.getY() - 10);
               event.handle();
               return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               musicButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
               musicButton.setHeight(122.5f);
               musicIcon.setY(musicIcon.getY() + 10);
               // Flips the shared flag that also gates the click sounds in playSound, then starts
               // or stops the looping track to match.
               Global.active = !Global.active;
               if (Global.active)
                  backgroundMusic.play();
               else
                  backgroundMusic.stop();
               musicIcon.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion(Global.active ? "musicOn" : "musicOff"))));
               event.handle();
            }
         });

         // The group has no size of its own. Its children are placed in design coordinates and
         // then offset by the group's x.
         modeGroup = new Group();
         modeGroup.setPosition(800, 0);
         rootGroup.addActor(modeGroup);
         
         // The second argument picks the branch in createModeButton. Passing 0 gives the parrot
         // and the "mode1" text.
         mode1Button = createModeButton(atlas, 0);
         mode1Button.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f + 150, Align.center);
         mode1Button.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               // Touches are ignored while the event is missing or cancelled, while a dialog is
               // open, or within the first second. true is still returned so this listener keeps
               // receiving the touch, but the scale stays at 1.
               if (event == null || event.isCancelled() || !leftButton.isTouchable() || elapsedTime <= 1)
                  return true;
               
               playSound("sound/click.wav");
               mode1Button.setScale(0.9f);
               return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               // A release counts only if touchDown accepted the press and set the scale to 0.9,
               // which is below 0.95. A touch that started inside the first second therefore
               // cannot trigger a switch when it is released later.
               if (event == null || event.isCancelled() || !leftButton.isTouchable() || elapsedTime <= 1 || mode1Button.getScaleY() >= 0.95f)
                  return;
               
               mode1Button.setScale(1);
               // Disabling touch after the first accepted release stops a second tap from starting
               // another screen switch during the transition.
               mode1Button.setTouchable(Touchable.disabled);
               if (Global.active) backgroundMusic.stop();
               SliceTransition.create(0.75f, 3, 5, Interpolation.sine);
               MosaicTransition mosaic = MosaicTransition.create(0.75f, 1, 8, 12, Interpolation.sine);
               BaseScreen toScreen = new MatchScreen(game);
               // The target screen's assets are queued before switchScreen is called.
               toScreen.loadAssets();
               game.switchScreen(toScreen, mosaic, false);
            }
         });
         modeGroup.addActor(mode1Button);
         
         // Passing 2 reaches the final else branch in createModeButton, which gives the rabbit and
         // the "mode3" text.
         mode2Button = createModeButton(atlas, 2);
         mode2Button.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f - 310, Align.center);
         mode2Button.addListener(new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               if (event == null || event.isCancelled() || !leftButton.isTouchable() || elapsedTime <= 1)
                  return true;
               
               playSound("sound/click.wav");
               mode2Button.setScale(0.9f);
               return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
               if (event == null || event.isCancelled() || !leftButton.isTouchable() || elapsedTime <= 1 || mode2Button.getScaleY() >= 0.95f)
                  return;
               
               mode2Button.setScale(1);
               mode2Button.setTouchable(Touchable.disabled);
               if (Global.active) backgroundMusic.stop();
               SliceTransition.create(0.75f, 3, 5, Interpolation.sine);
               MosaicTransition mosaic = MosaicTransition.create(0.75f, 1, 8, 12, Interpolation.sine);
               BaseScreen toScreen = new GameScreen(game);
               toScreen.loadAssets();
               game.switchScreen(toScreen, mosaic, false);
            }
         });
         modeGroup.addActor(mode2Button);
         // The mode button groups have zero size, so getY(Align.center) equals getY, and each setY
         // is a plain shift of 100. The top button's centre moves from H/2 + 150 to H/2 + 50, and
         // the bottom one's from H/2 - 310 to H/2 - 210. That leaves 260 between centres, or a
         // 60-unit gap between the 200-tall frames.
         mode1Button.setY(mode1Button.getY(Align.center) - 100);
         mode2Button.setY(mode2Button.getY(Align.center) + 100);
         
      
         // A listener on the stage root sees touches that bubble up from any actor, including the
         // buttons, as well as touches on empty space.
         stage.addListener(new StartClickListener());
         
         // The direct layout drops the intro label and animals and places the mode buttons at x 0
         // straight away. The intro branch only clears the flag, which turns on
         // StartClickListener's gate.
         if (!showIntro)
         {
            pressStartLabel.remove();
            animalsGroup.remove();
            modeGroup.setX(0);
         }
         else
         {
            showIntro = false;
         }
         
         // The info icon reacts on touchDown alone. It plays the click, resends the language index
         // and asks Global.adController to show its consent form.
         Image infoIcon = new Image(GameAssets.getInstance().get("image/information.png", Texture.class)); 
         infoIcon.setSize(100, 100);
         infoIcon.setAlign(Align.center);
         infoIcon.setOrigin(Align.center);
         infoIcon.setColor(tint);
         infoIcon.setPosition(50, ScreenSize.designHeight-50, Align.center);
         rootGroup.addActor(infoIcon);
         infoIcon.addListener( new InputListener()
         {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
               event.handle();
               playSound("sound/click.wav");
               Global.adController.setLanguageIndex(Global.chinese ? 1 : 0);
               Global.adController.showConsentForm();
               return true;
            }
         });
      }
   }
   
   /**
    * Adds the layered landscape to rootGroup. The layers, in draw order, are the sky strip,
    * clouds, a dirt strip, mountains, the grass field, hills, a castle, a fence, grass tufts and
    * trees. Last comes a dark strip over the banner area.
    */
   private void buildBackground()
   {
      Image background = new Image(GameAssets.getInstance().get("image/800x1200.png", Texture.class));
      background.setBounds(0, 0, ScreenSize.designWidth, ScreenSize.designHeight);
      background.setColor(1, 1, 1, 0.5f);

      TextureAtlas atlas = GameAssets.getInstance().get("image/Background.txt", TextureAtlas.class);
        
      Image sky = new Image(atlas.findRegion("white"));
      sky.setSize(ScreenSize.designWidth, 100);
      sky.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f - 50, Align.center);
      rootGroup.addActor(sky);
      sky.setColor(new Color(0.9019608f, 0.95686275f, 0.98039216f, 1));
         
      // each strip is drawn twice side by side and scrolled left, then jumped back, for an endless loop
      Image clouds1 = new Image(atlas.findRegion("clouds2"));
      clouds1.setScale(2);
      clouds1.setPosition(0, ScreenSize.designHeight * 0.5f + 100, Align.left);
      rootGroup.addActor(clouds1);
      // The pair starts at x 0 and x 1998. Each moves -1998 over 30 s and then jumps +1998 in zero
      // time, so each copy ends a cycle where it began and the pair forms a seamless loop.
      clouds1.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 30),
                  Actions.moveBy(1998, 0, 0))));
      Image clouds2 = new Image(atlas.findRegion("clouds2"));
      clouds2.setScale(2);
      clouds2.setPosition(1998, ScreenSize.designHeight * 0.5f + 100, Align.left);
      rootGroup.addActor(clouds2);
      clouds2.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 30),
                  Actions.moveBy(1998, 0, 0))));

         
      Image dirt = new Image(atlas.findRegion("white"));
      dirt.setSize(ScreenSize.designWidth, 100);
      dirt.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f - 120, Align.center);
      rootGroup.addActor(dirt);
      dirt.setColor(new Color(0.2901961f, 0.41568628f, 0.09411765f, 1));
         
      Image mountains1 = new Image(atlas.findRegion("pointy_mountains"));
      mountains1.setScale(2);
      mountains1.setPosition(0, ScreenSize.designHeight * 0.5f + 0, Align.left);
      rootGroup.addActor(mountains1);
      mountains1.setColor(new Color(0.35f, 0.45f, 0.1f, 1));
      // The same looping scheme as the clouds, but with a 22 s period. At 1998 / 22, about 91
      // units per second, the mountains move faster than the clouds.
      mountains1.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 22),
                  Actions.moveBy(1998, 0, 0))));
      Image mountains2 = new Image(atlas.findRegion("pointy_mountains"));
      mountains2.setScale(2);
      mountains2.setPosition(1998, ScreenSize.designHeight * 0.5f + 0, Align.left);
      rootGroup.addActor(mountains2);
      mountains2.setColor(new Color(0.35f, 0.45f, 0.1f, 1));
      mountains2.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 22),
                  Actions.moveBy(1998, 0, 0))));            
 
         
      Image grass = new Image(atlas.findRegion("white"));
      grass.setSize(ScreenSize.designWidth, 450);
      grass.setPosition(ScreenSize.designWidth * 0.5f, 0, Align.bottom);
      rootGroup.addActor(grass);
      grass.setColor(new Color(0.5411765f, 0.7882353f, 0.19215687f, 1));
         
      Image hills1 = new Image(atlas.findRegion("hills2"));
      hills1.setScale(2);
      hills1.setPosition(0, ScreenSize.designHeight * 0.5f - 180, Align.left);
      rootGroup.addActor(hills1);
      hills1.setColor(new Color(0.65f, 0.85f, 0.2f, 1));
      // A 15 s period gives 1998 / 15 = 133.2 units per second. The castle, fence, grass tufts and
      // trees use the same speed, so they move with the hills.
      hills1.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 15),
                  Actions.moveBy(1998, 0, 0))));
      Image hills2 = new Image(atlas.findRegion("hills2"));
      hills2.setScale(2);
      hills2.setPosition(1998, ScreenSize.designHeight * 0.5f - 180, Align.left);
      rootGroup.addActor(hills2);
      hills2.setColor(new Color(0.65f, 0.85f, 0.2f, 1));
      hills2.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 15),
                  Actions.moveBy(1998, 0, 0))));
         
      Image castle = new Image(atlas.findRegion("castle_grey"));
      castle.setScale(1);
      castle.setPosition(1190, 650, Align.left);
      rootGroup.addActor(castle);
      // The castle moves from x 1190 to x -808 and then jumps back to 1190 each cycle.
      castle.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 15),
                  Actions.moveBy(1998, 0, 0))));
      Image fence = new Image(atlas.findRegion("fence"));
      fence.setScale(1);
      fence.setPosition(1600, 400, Align.left);
      rootGroup.addActor(fence);
      fence.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1998, 0, 15),
                  Actions.moveBy(1998, 0, 0))));
         
      Image grass5 = new Image(atlas.findRegion("grass4"));
      grass5.setScale(1);
      grass5.setPosition(0, 500, Align.left);
      rootGroup.addActor(grass5);
      // The wrap point is placed inside the cycle. Both legs keep the 133.2 units-per-second
      // speed, for example 200 / 1.5015 = 133.2, and the total time is 15 s. The tuft goes from 0
      // to -200, jumps to 1798 and returns to 0, so it leaves the left edge and reappears from the
      // right.
      grass5.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-200, 0, 1.5015016f),
                  Actions.moveBy(1998, 0, 0),
                  Actions.moveBy(-1798, 0, 13.498499f))));
                  
      Image grass6 = new Image(atlas.findRegion("grass5"));
      grass6.setScale(1);
      grass6.setPosition(600, 400, Align.left);
      rootGroup.addActor(grass6);
      // Goes from 600 to -100, jumps to 1898 and returns to 600. The duration is 700 / 133.2 ≈
      // 5.255 s plus 1298 / 133.2 ≈ 9.745 s, a total of 15 s.
      grass6.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-700, 0, 5.255255f),
                  Actions.moveBy(1998, 0, 0),
                  Actions.moveBy(-1298, 0, 9.744744f))));
         
      Image grass7 = new Image(atlas.findRegion("grass4"));
      grass7.setScale(1);
      grass7.setPosition(1200, 525, Align.left);
      rootGroup.addActor(grass7);
      // Goes from 1200 to -100, jumps to 1898 and returns to 1200 over 15 s.
      grass7.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1300, 0, 9.75976f),
                  Actions.moveBy(1998, 0, 0),
                  Actions.moveBy(-698, 0, 5.24024f))));
         
      Image tree1 = new Image(atlas.findRegion("tree02"));
      tree1.setScale(1);
      tree1.setPosition(200, 600, Align.left);
      rootGroup.addActor(tree1);
      // Goes from 200 to -200, jumps to 1798 and returns to 200 over 15 s.
      tree1.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-400, 0, 3.0030031f),
                  Actions.moveBy(1998, 0, 0),
                  Actions.moveBy(-1598, 0, 11.996997f))));
         
      Image tree2 = new Image(atlas.findRegion("tree31"));
      tree2.setScale(1);
      tree2.setPosition(800, 550, Align.left);
      rootGroup.addActor(tree2);
      // Goes from 800 to -200, jumps to 1798 and returns to 800 over 15 s.
      tree2.addAction(Actions.forever(
            Actions.sequence(
                  Actions.moveBy(-1000, 0, 7.5075073f),
                  Actions.moveBy(1998, 0, 0),
                  Actions.moveBy(-998, 0, 7.4924927f))));   
      
      // The banner height is worked out again with the same dp buckets and scaling as in
      // buildScene.
      int screenHeight = Global.getScreenHeightDp();
      int bannerHeight;
      if (screenHeight < 100)
      {
         bannerHeight = 0;
      }
      else if (screenHeight < 400)
      {
         bannerHeight = 32;
      }
      else if (screenHeight < 700)
      {
         bannerHeight = 50;
      }
      else
      {
         bannerHeight = 90;
      }
      
      bannerHeight *= ScreenSize.designHeight / screenHeight;
         
      if (bannerHeight > 0)
      {   
         Image obscureBanner = new Image(atlas.findRegion("white"));
         obscureBanner.setColor(Color.DARK_GRAY);
         obscureBanner.setSize(ScreenSize.designWidth, bannerHeight);
         obscureBanner.setPosition(ScreenSize.designWidth * 0.5f, 0, Align.bottom);
         // The strip is added to the stage, not to rootGroup. It is therefore not affected by
         // rootGroup's Y scale, stays at the bottom of the design area, and draws above rootGroup
         // because it was added later.
         stage.addActor(obscureBanner);
      }
   }
   
   /**
    * Opens a centred dialog with OK and cancel buttons. It disables the four icon buttons while
    * open and does nothing if any dialog is already showing.
    */
   private void showWarningDialog(final TextureAtlas atlas)
   {
      if (popupGroup != null) return;
      
      leftButton.setTouchable(Touchable.disabled);
      middleButton.setTouchable(Touchable.disabled);
      rightButton.setTouchable(Touchable.disabled);
      musicButton.setTouchable(Touchable.disabled);
      
      popupGroup = new Group();
      // popupGroup has zero size, so its origin lands exactly on the design centre. The panel and
      // buttons are placed around (0, 0), so the group scales and fades about that point.
      popupGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, Align.center);
      rootGroup.addActor(popupGroup);
   
      Image panel = new Image(new NinePatch(atlas.findRegion("grey_button02")));
      panel.setSize(300, 200);
      panel.setOrigin(Align.center);
      panel.setPosition(0, 0, Align.center);
      popupGroup.addActor(panel);
   
      Image warningIcon = createIcon(atlas, "warning");
      warningIcon.setSize(40, 40);
      warningIcon.setOrigin(Align.center);
      warningIcon.setPosition(-100, 40, Align.center);
      warningIcon.setColor(Color.ORANGE);
      // The warning icon pulses between orange and red, half a second each way, for as long as the
      // dialog exists.
      warningIcon.addAction(Actions.forever(Actions.sequence(Actions.color(Color.ORANGE, 0.5f), Actions.color(Color.RED, 0.5f))));
      popupGroup.addActor(warningIcon);
      
      LabelStyle confirmStyle1 = new LabelStyle(Global.chinese ? Global.chineseFont : Global.defaultFont, new Color(0.2f, 0.2f, 0.2f, 1));
      final Label confirm1 = new Label(Global.localize("confirm1"), confirmStyle1);
      confirm1.setAlignment(Align.center);
      confirm1.setPosition(35, 45, Align.center);
      confirm1.setFontScale(Global.chinese ? 0.4f : 0.2f);
      popupGroup.addActor(confirm1);
      
      LabelStyle confirmStyle2 = new LabelStyle(Global.chinese ? Global.chineseFont : Global.defaultFont, new Color(1, 0, 0, 1));
      final Label confirm2 = new Label(Global.localize("confirm2"), confirmStyle2);
      confirm2.setAlignment(Align.center);
      confirm2.setPosition(35, 45, Align.center);
      confirm2.setFontScale(Global.chinese ? 0.4f : 0.2f);
      popupGroup.addActor(confirm2);      

      // The red OK button sits to the left, at x -70. The green cancel button is placed at x +70.
      final Image okButton = createGreyButton(atlas);
      okButton.setColor(Color.RED);
      okButton.setSize(120, 60);
      okButton.setPosition(-70, -40, Align.center);
      popupGroup.addActor(okButton);
      final Image okCheck = createIcon(atlas, "checkmark");
      okCheck.setSize(30, 30);
      okCheck.setPosition(-70, -35, Align.center);
      popupGroup.addActor(okCheck);      
      okButton.addListener(new InputListener()
      {
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
         {
            okButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
            // 55.102043 is 60 × 112.5 / 122.5. The pressed height keeps the same ratio that the
            // main icon buttons use.
            okButton.setHeight(55.102043f);
            okCheck.setY(okCheck.getY() - 5);
            event.handle();
            return true;
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button)
         {
            // Once the dialog has been dismissed, popupGroup is null. A further release does
            // nothing rather than calling addAction on null.
            if (popupGroup == null)
               return;

            okButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
            okButton.setHeight(60);
            okCheck.setY(okCheck.getY() + 5);
            
            // The fade-out and removal run on the old group after the field is cleared. The four
            // buttons come back at once, and a new dialog can open while the old one is still
            // fading.
            popupGroup.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.removeActor()));
            popupGroup = null;
            
            leftButton.setTouchable(Touchable.enabled);
            middleButton.setTouchable(Touchable.enabled);
            rightButton.setTouchable(Touchable.enabled);
            musicButton.setTouchable(Touchable.enabled);

            // Only the red OK path runs Global.logout; cancel just closes the dialog.
            Global.logout();
               
            event.handle();
         }
      });      

      final Image cancelButton = createGreyButton(atlas);
      cancelButton.setColor(Color.GREEN);
      cancelButton.setSize(120, 60);
      cancelButton.setPosition(70, -40, Align.center);
      popupGroup.addActor(cancelButton);
      final Image cancelCross = createIcon(atlas, "cross"); 
      cancelCross.setSize(30, 30);
      cancelCross.setPosition(70, -35, Align.center);
      popupGroup.addActor(cancelCross);      
      cancelButton.addListener(new InputListener()
      {
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
         {
            cancelButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
            cancelButton.setHeight(55.102043f);
            cancelCross.setY(cancelCross.getY() - 5);
            event.handle();
            return true;
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button)
         {
            if (popupGroup == null)
               return;

            cancelButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
            cancelButton.setHeight(60);
            cancelCross.setY(cancelCross.getY() + 5);
            
            popupGroup.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.removeActor()));
            popupGroup = null;
            
            leftButton.setTouchable(Touchable.enabled);
            middleButton.setTouchable(Touchable.enabled);
            rightButton.setTouchable(Touchable.enabled);
            musicButton.setTouchable(Touchable.enabled);
            
            event.handle();
         }
      });

      // The alpha rises from 0 to 0.95 while the scale grows from 1 to 2, both over 0.25 s,
      // because the two actions run side by side. At full size the 300×200 panel appears 600×400.
      popupGroup.setColor(new Color(1, 1, 1, 0));
      popupGroup.addAction(Actions.color(new Color(1, 1, 1, 0.95f), 0.25f));
      popupGroup.addAction(Actions.scaleBy(1, 1, 0.25f));
   }
   
   /**
    * Builds the same dialog frame as showWarningDialog but shows a blue wrench, the "information"
    * text and one green OK button. That button only closes the dialog and turns the icon buttons
    * back on.
    */
   private void showWrenchDialog(final TextureAtlas atlas)
   {
      if (popupGroup != null) return;
      
      leftButton.setTouchable(Touchable.disabled);
      middleButton.setTouchable(Touchable.disabled);
      rightButton.setTouchable(Touchable.disabled);
      musicButton.setTouchable(Touchable.disabled);
      
      popupGroup = new Group();
      popupGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, Align.center);
      rootGroup.addActor(popupGroup);
   
      Image panel = new Image(new NinePatch(atlas.findRegion("grey_button02")));
      panel.setSize(300, 200);
      panel.setOrigin(Align.center);
      panel.setPosition(0, 0, Align.center);
      popupGroup.addActor(panel);
   
      Image wrenchIcon = createIcon(atlas, "wrench");
      wrenchIcon.setSize(38, 40);
      wrenchIcon.setOrigin(Align.center);
      wrenchIcon.setPosition(-100, 40, Align.center);
      wrenchIcon.setColor(new Color(0.2f, 0.2f, 1, 1));
      popupGroup.addActor(wrenchIcon);
      
      LabelStyle infoStyle = new LabelStyle(Global.chinese ? Global.chineseFont : Global.defaultFont, new Color(0.2f, 0.2f, 0.2f, 1));
      final Label information = new Label(Global.localize("information"), infoStyle);
      information.setAlignment(Align.center);
      information.setPosition(30, 45, Align.center);
      information.setFontScale(Global.chinese ? 0.4f : 0.2f);
      popupGroup.addActor(information);
      

      final Image okButton = createGreyButton(atlas);
      okButton.setColor(Color.GREEN);
      okButton.setSize(120, 60);
      okButton.setPosition(0, -30, Align.center);
      popupGroup.addActor(okButton);
      final Image okCheck = createIcon(atlas, "checkmark");
      okCheck.setSize(30, 30);
      okCheck.setPosition(0, -25, Align.center);
      popupGroup.addActor(okCheck);
      okButton.addListener(new InputListener()
      {
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
         {
            okButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button09"))));
            okButton.setHeight(55.102043f);
            okCheck.setY(okCheck.getY() - 5);
            event.handle();
            return true;
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button)
         {
            if (popupGroup == null)
               return;

            okButton.setDrawable(new SpriteDrawable(new Sprite(atlas.findRegion("grey_button08"))));
            okButton.setHeight(60);
            okCheck.setY(okCheck.getY() + 5);
            
            popupGroup.addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.removeActor()));
            popupGroup = null;

            leftButton.setTouchable(Touchable.enabled);
            middleButton.setTouchable(Touchable.enabled);
            rightButton.setTouchable(Touchable.enabled);
            musicButton.setTouchable(Touchable.enabled);

            event.handle();
         }
      });

      popupGroup.setColor(new Color(1, 1, 1, 0));
      popupGroup.addAction(Actions.color(new Color(1, 1, 1, 0.95f), 0.25f));
      popupGroup.addAction(Actions.scaleBy(1, 1, 0.25f));
   }
   
   /**
    * Builds a zero-size group with a 500×200 frame centred on (0, 0), one or two faded animals and
    * a label. mode 0 gives the parrot with "mode1", mode 1 gives a parrot and penguin with
    * "mode2", and any other value gives the rabbit with "mode3".
    */
   private Group createModeButton(final TextureAtlas atlas, int mode)
   {
      Group button = new Group();
      Image frame = new Image(new NinePatch(atlas.findRegion("grey_button08")));
      frame.setSize(500, 200);
      frame.setOrigin(Align.center);
      frame.setColor(1, 1, 1, 0.95f);
      frame.setPosition(0, 0, Align.center);
      button.addActor(frame);

      LabelStyle labelStyle = new LabelStyle(Global.defaultFont, new Color(0.5f, 1, 0.5f, 1));
      Label modeLabel = new Label("", labelStyle);      
      // The base font scale is 0.85 for Chinese text and 0.6 otherwise. In the mode 0 branch,
      // non-Chinese text is raised to 0.7.
      modeLabel.setFontScale(Global.chinese ? 0.85f : 0.6f);
      if (mode == 0)
      {
         if (!Global.chinese)
            modeLabel.setFontScale(0.7f);
         modeLabel.setText(Global.localize("mode1"));
         Image animal = new Image(atlas.findRegion("parrot"));
         animal.setSize(120, 120);
         animal.setOrigin(Align.center);
         animal.setPosition(0, 10, Align.center);
         animal.setRotation(15);
         animal.setColor(1, 1, 1, 0.5f);
         button.addActor(animal);
      }
      else if (mode == 1)
      {
         modeLabel.setText(Global.localize("mode2"));
         Image animal = new Image(atlas.findRegion("parrot"));
         animal.setSize(120, 120);
         animal.setOrigin(Align.center);
         animal.setPosition(-50, 10, Align.center);
         animal.setRotation(-20);
         animal.setColor(1, 1, 1, 0.5f);
         button.addActor(animal);
         Image animal2 = new Image(atlas.findRegion("penguin"));
         animal2.setSize(120, 120);
         animal2.setOrigin(Align.center);
         animal2.setPosition(50, 10, Align.center);
         animal2.setRotation(20);
         animal2.setColor(1, 1, 1, 0.5f);
         button.addActor(animal2);
      }
      else
      {
         modeLabel.setText(Global.localize("mode3"));
         Image animal = new Image(atlas.findRegion("rabbit"));
         animal.setSize(120, 120);
         animal.setOrigin(Align.center);
         animal.setPosition(0, 10, Align.center);
         animal.setRotation(-15);
         animal.setColor(1, 1, 1, 0.5f);
         button.addActor(animal);
      }
      // Chinese text is centred 10 units higher. The label is added last so it draws over the
      // faded animal.
      modeLabel.setPosition(0, (Global.chinese ? 10 : 0), Align.center);
      modeLabel.setAlignment(Align.center);

      Global.sizeToText(modeLabel);
      modeLabel.setPosition(0, (Global.chinese ? 10 : 0), Align.center);
      modeLabel.setAlignment(Align.center);

      button.addActor(modeLabel);
      
      return button;
   }

   private Image createGreyButton(TextureAtlas atlas)
   {
      // An Image built from a NinePatch takes the patch's size as its own. The size is then
      // multiplied by 3 in width and 2.5 in height. The button is already added to rootGroup when
      // it is returned.
      Image greyButton = new Image(new NinePatch(atlas.findRegion("grey_button08")));
      greyButton.setSize(greyButton.getWidth() * 3.0f, greyButton.getHeight() * 2.5f);
      greyButton.setOrigin(Align.center);
      rootGroup.addActor(greyButton);
      return greyButton;
   }
   
   private Image createIcon(TextureAtlas atlas, String id)
   {
      Image icon = new Image(atlas.findRegion(id));
      // The 1.25 scale is applied about the centre so the icon grows evenly around the point it
      // was placed on. Making it untouchable lets touches pass to the button beneath.
      icon.setOrigin(Align.center);
      icon.setScale(1.25f);
      icon.setTouchable(Touchable.disabled);
      return icon;
   }


   @Override
   public void resume() {
      super.resume();
   }

   @Override
   public void loadAssets() {
      GameAssets assets = GameAssets.getInstance();
      assets.load("image/GameAssets.txt", TextureAtlas.class);
      assets.load("image/Background.txt", TextureAtlas.class);
      assets.load("image/information.png", Texture.class);
      assets.load("image/800x1200.png", Texture.class);
      assets.load("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
      assets.load("sound/click.wav", Sound.class);
   }

   @Override
   public void onLeave() {
      GameAssets assets = GameAssets.getInstance();
      assets.unload("image/800x1200.png");
      stage.dispose();
   }
 
   /**
    * The sound is fetched even when muted, so name must already be loaded. It plays at full volume
    * only while Global.active is set.
    */
   public void playSound(String name)
   {
      GameAssets assets = GameAssets.getInstance();
      final Sound sound = assets.get(name);
      if (Global.active)
      {
         sound.play(1.0f);
      }
   }   
   // ------------------------ endRegion ------------------------

   
   // ---------------------------- region OTHER METHODS -----------------------------------
   @Override
   public void show() {}

   @Override
   public void hide() {}

   @Override
   public void pause() {}

   @Override
   public void pinchStop() {}
   
   /**
    * The stage viewport is left unchanged when the window is resized.
    */
   @Override
   public void resize(int width, int height) {}
   
   /**
    * The first accepted touch anywhere on the stage runs the intro: a click sound, the animals
    * sliding 800 left before removal, the mode buttons sliding from x 800 to 0 over 0.5 s, and
    * removal of the "Press Start" label.
    */
   class StartClickListener extends InputListener
   {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
      {
         // Any touch after the first is ignored. Because buildScene clears showIntro, the timing
         // and dialog gate applies: touches in the first second, while a dialog is open, or with a
         // missing or cancelled event are dropped without counting.
         if (((event == null || event.isCancelled() || !leftButton.isTouchable() || elapsedTime <= 1) && !showIntro) || clickCount != 0)
            return true;
         
         playSound("sound/click.wav");
         clickCount++;
         animalsGroup.addAction(Actions.sequence(Actions.moveBy(-800, 0, 0.5f), Actions.removeActor()));
         modeGroup.addAction(Actions.parallel(Actions.moveBy(-800, 0, 0.5f)));
         pressStartLabel.addAction(Actions.removeActor());
         
         return true;
      }

      @Override
      public void touchDragged(InputEvent event, float x, float y, int pointer) {}

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {}
   }

   /**
    * Every InputProcessor and GestureListener callback returns false, so the multiplexer passes
    * each event on and nothing is handled here.
    */
   @Override public boolean keyDown(int keycode) {return false;}
   @Override public boolean keyUp(int keycode) {return false;}
   @Override public boolean keyTyped(char character) {return false;}
   @Override public boolean touchDown(int x, int y, int pointer, int button) {return false;}
   @Override public boolean touchUp(int x, int y, int pointer, int button) {return false;}
   @Override public boolean touchDragged(int x, int y, int pointer) {return false;}
   @Override public boolean mouseMoved(int x, int y) {return false;}
   @Override public boolean scrolled(float amountX, float amountY) {return false;}
   
   @Override public boolean touchDown(float x, float y, int pointer, int button) { return false; }
   @Override public boolean tap(float x, float y, int count, int button) { return false; }
   @Override public boolean longPress(float x, float y) { return false; }
   @Override public boolean fling(float velocityX, float velocityY, int button) { return false; }
   @Override public boolean pan(float x, float y, float deltaX, float deltaY) { return false; }
   @Override public boolean panStop(float x, float y, int pointer, int button) { return false; }
   @Override public boolean zoom(float initialDistance, float distance) { return false; }
   @Override public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) { return false; }
   // ---------------------------- endRegion OTHER METHODS -----------------------------------
}
