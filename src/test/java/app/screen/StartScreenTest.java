/*
 * Drives the start screen through GameDriver and checks its scene, music, mode buttons, bottom
 * buttons, dialogs, banner scaling and Chinese locale. Every test first calls restart, which joins
 * a Recorder as both game listener and ad controller, so platform calls land in the shared calls
 * list, and isSignedIn and getScreenHeightInDP answer from the static ready and heightDp that
 * startGame resets. Screen fields are read by name through field and get. Taps and scene checks
 * run on the game thread through run or gl, and sleep and await let animations and transitions
 * advance between them. restoreLocale puts the default locale back because one test switches it to
 * Taiwan.
 */
package app.screen;

import static app.GameDriver.await;
import static app.GameDriver.get;
import static app.GameDriver.gl;
import static app.GameDriver.playing;
import static app.GameDriver.run;
import static app.GameDriver.screen;
import static app.GameDriver.screenTransitioning;
import static app.GameDriver.sleep;
import static app.GameDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.GameDriver;
import app.core.AnimalGame;
import app.core.GameAssets;
import app.core.Global;
import bck.platform.AdController;
import bck.platform.NoOpGameListener;
import bck.screen.ScreenTransitions.CrossfadeTransition;
import bck.screen.ScreenTransitions.MosaicTransition;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartScreenTest {
    /**
     * Static so the nested Recorder can reach it. restart clears it last, so each test sees only
     * the calls made after the screen has settled.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * What Recorder reports as the sign-in state: false shows the information dialog on the right
     * button, and true shows the sign-out confirmation.
     */
    static boolean ready;
    /**
     * Height Recorder reports in dp. At 0 the scene is not scaled, while bannerBandShrinksTheScene
     * sets 640 to get a banner band.
     */
    static int heightDp;

    /**
     * Records each platform call by name in calls. showBanner records nothing, so it never shows
     * up in the expected lists.
     */
    static class Recorder extends NoOpGameListener implements AdController {
        @Override public void logout() { calls.add("logout"); }
        @Override public void showAchievements() { calls.add("showAchievements"); }
        @Override public void showLeaderboards() { calls.add("showLeaderboards"); }
        @Override public boolean isSignedIn() { return ready; }
        @Override public void showBanner(boolean show) {}
        @Override public void showConsentForm() { calls.add("showConsentForm"); }
        @Override public int getScreenHeightInDP() { return heightDp; }
        @Override public void setLanguageIndex(int i) { calls.add("setLanguageIndex " + i); }
    }

    AnimalGame game;
    StartScreen start;

    @Before
    public void startGame() throws Exception {
        game = GameDriver.start();
        // Static fields outlive a test, so they are reset here before any restart reads them.
        ready = false;
        heightDp = 0;
    }

    @After
    public void restoreLocale() {
        // Put back because chineseLocaleUsesTaiwanTextsAndFont changes the JVM-wide default.
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Returns to a fresh start screen as the other screens do, with the recorder joined. */
    void restart() throws Exception {
        // One object serves both roles, so listener calls and ad-controller calls all go into the
        // same list.
        Recorder recorder = new Recorder();
        run(() -> {
            // Sound is on at the start; musicButtonFlipsMusicIconAndClicks shows the music button
            // turns this flag off.
            Global.active = true;
            Global.gameListener = recorder;
            Global.adController = recorder;
            // Runs after the listeners are set and after any locale change the test made before
            // restart.
            Global.init();
            StartScreen next = new StartScreen(game);
            next.loadAssets();
            game.switchScreen(next, CrossfadeTransition.create(0.5f));
        });
        // Waiting only for the screen type is not enough: the checks need the crossfade finished
        // and rootGroup built, and rootGroup may still be null until then.
        await(() -> screen() instanceof StartScreen && !screenTransitioning()
                && get(screen(), "rootGroup") != null);
        start = (StartScreen) screen();
        // Clears the list so that calls made while the screen was switched in are not counted.
        calls.clear();
    }

    <T> T field(String name) {
        // T is inferred from the assignment or cast at the call site, so a wrong type fails there
        // with a ClassCastException.
        return get(start, name);
    }

    static String bundle(String file, String key) throws Exception {
        Properties p = new Properties();
        // The path is relative to the working directory, so tests must run from the project root.
        // The file is read as UTF-8 so that the Taiwan texts compare equal.
        p.load(new InputStreamReader(new FileInputStream("src/main/assets/lang/" + file), StandardCharsets.UTF_8));
        return p.getProperty(key);
    }

    /**
     * Depth-first search through nested groups. It returns the first label whose text matches
     * exactly, or null.
     */
    static Label label(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().equals(text)) return (Label) a;
            if (a instanceof Group) {
                Label l = label((Group) a, text);
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The icon drawn over a bottom button: the actor added right after it. */
    Image iconOf(String button) {
        Group root = field("rootGroup");
        Actor b = field(button);
        // Relies on each icon being added to rootGroup right after its button. indexOf with true
        // compares by identity. If the button is missing, -1 + 1 picks child 0.
        return (Image) root.getChildren().get(root.getChildren().indexOf(b, true) + 1);
    }

    boolean shows(Image image, String region) {
        TextureAtlas atlas = GameAssets.getInstance().get("image/GameAssets.txt", TextureAtlas.class);
        TextureRegion r = atlas.findRegion(region);
        TextureRegion shown = ((SpriteDrawable) image.getDrawable()).getSprite();
        // Only the region's x and y are compared, against the region of the same name in
        // GameAssets.txt. The texture page itself is not checked.
        return shown.getRegionX() == r.getRegionX() && shown.getRegionY() == r.getRegionY();
    }

    Image infoIcon() {
        Texture info = GameAssets.getInstance().get("image/information.png", Texture.class);
        // The information icon is the one root image drawn from information.png. It is matched by
        // texture identity, not by position.
        for (Actor a : ((Group) field("rootGroup")).getChildren())
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture() == info)
                return (Image) a;
        throw new AssertionError("no information icon");
    }

    /** The first image of the open dialog with the given colour (its OK or cancel button). */
    Image dialogButton(Color color) {
        Group popup = field("popupGroup");
        for (Actor a : popup.getChildren())
            if (a instanceof Image && a.getColor().equals(color) && a.getWidth() == 120) return (Image) a;
        throw new AssertionError("no button");
    }

    @Test
    public void startBuildsTheSceneAndLoopsTheMusic() throws Exception {
        restart();
        // gl hands back the lambda's value; these checks need none, so the lambda returns null.
        gl(() -> {
            Group root = field("rootGroup");
            assertNotNull(label(root, bundle("Bundle.properties", "title")));
            assertEquals("Press Start", ((Label) field("pressStartLabel")).getText().toString());
            Group animals = field("animalsGroup");
            assertEquals(4, animals.getChildren().size);
            // Each animal carries exactly one action, the looping movement set up when the scene
            // is built.
            for (Actor a : animals.getChildren()) assertEquals(1, a.getActions().size);
            Music music = field("backgroundMusic");
            assertTrue(music.isPlaying());
            assertTrue(music.isLooping());
            // 0.25 volume with delta 0: the value must be set exactly.
            assertEquals(0.25f, music.getVolume(), 0);
            return null;
        });
    }

    @Test
    public void firstTouchPlaysClickAndBringsInTheModes() throws Exception {
        restart();
        // Waits 1.1 before the first tap and a further 0.7 afterwards, giving the screen's
        // animations time to run.
        sleep(1.1f);
        assertTrue(gl(() -> {
            tap(field("rootGroup"));
            // Checked in the same game-thread call as the tap, so the click must start at once
            // rather than in a later frame.
            return playing(GameAssets.getInstance().get("sound/click.wav", Sound.class));
        }));
        sleep(0.7f);
        gl(() -> {
            // After the first tap the animals and the label are taken off the stage, and modeGroup
            // has slid to x 0.
            assertNull(((Group) field("animalsGroup")).getStage());
            assertNull(((Label) field("pressStartLabel")).getStage());
            assertEquals(0, ((Group) field("modeGroup")).getX(), 0.01f);
            // A second tap is not counted again: clickCount stays at 1.
            tap(field("rootGroup"));
            assertEquals(1, (int) field("clickCount"));
            return null;
        });
    }

    /**
     * Each call restarts from a fresh start screen, so one test can open both modes in turn.
     */
    void openMode(String button, Class<?> screenClass) throws Exception {
        restart();
        sleep(1.1f);
        run(() -> tap(field("rootGroup")));
        sleep(0.7f);
        run(() -> {
            tap(field(button));
            // The transition and the music are checked at tap time, before the mosaic starts to
            // run.
            assertTrue(get(game, "transition") instanceof MosaicTransition);
            assertFalse(((Music) field("backgroundMusic")).isPlaying());
        });
        await(() -> screenClass.isInstance(screen()) && !screenTransitioning());
    }

    @Test
    public void modeButtonsOpenTheirScreens() throws Exception {
        // mode1Button leads to MatchScreen and mode2Button to GameScreen.
        openMode("mode1Button", MatchScreen.class);
        openMode("mode2Button", GameScreen.class);
    }

    @Test
    public void musicButtonFlipsMusicIconAndClicks() throws Exception {
        restart();
        run(() -> {
            // One tap turns Global.active off, stops the music and swaps the icon to the musicOff
            // region.
            tap(field("musicButton"));
            assertFalse(Global.active);
            assertFalse(((Music) field("backgroundMusic")).isPlaying());
            assertTrue(shows(iconOf("musicButton"), "musicOff"));
        });
        sleep(0.3f);
        run(() -> {
            tap(infoIcon());
            // While Global.active is false, tapping the information icon plays no click, so sounds
            // follow the same flag as the music.
            assertFalse(playing(GameAssets.getInstance().get("sound/click.wav", Sound.class)));
            // A second tap turns everything back on, including the musicOn icon.
            tap(field("musicButton"));
            assertTrue(Global.active);
            assertTrue(((Music) field("backgroundMusic")).isPlaying());
            assertTrue(shows(iconOf("musicButton"), "musicOn"));
        });
    }

    @Test
    public void bottomButtonsAndDialogs() throws Exception {
        restart();
        run(() -> {
            // The left and middle buttons call straight through to the listener. With ready false,
            // the right button only opens the information dialog and records nothing.
            tap(field("leftButton"));
            tap(field("middleButton"));
            tap(field("rightButton"));
        });
        assertEquals(List.of("showAchievements", "showLeaderboards"), calls);
        sleep(0.4f);
        run(() -> {
            assertNotNull(label(field("popupGroup"), bundle("Bundle.properties", "information")));
            // While a dialog is open the bottom buttons ignore touches.
            assertFalse(((Actor) field("leftButton")).isTouchable());
            // The green button closes the information dialog, which sets popupGroup to null and
            // restores touch on the buttons.
            tap(dialogButton(Color.GREEN));
            assertNull(field("popupGroup"));
            assertTrue(((Actor) field("musicButton")).isTouchable());
            // Once signed in, the right button opens the confirm1 dialog instead.
            ready = true;
            tap(field("rightButton"));
            assertNotNull(label(field("popupGroup"), bundle("Bundle.properties", "confirm1")));
        });
        sleep(0.4f);
        // Green on the confirmation dismisses it without a logout, so the list is unchanged.
        run(() -> tap(dialogButton(Color.GREEN)));
        assertEquals(List.of("showAchievements", "showLeaderboards"), calls);
        run(() -> tap(field("rightButton")));
        sleep(0.4f);
        run(() -> {
            // Red on the confirmation signs out. Only then is logout recorded, and the dialog
            // closes as the green one does.
            tap(dialogButton(Color.RED));
            assertNull(field("popupGroup"));
            assertTrue(((Actor) field("leftButton")).isTouchable());
        });
        assertEquals(List.of("showAchievements", "showLeaderboards", "logout"), calls);
    }

    @Test
    public void informationIconAsksForConsent() throws Exception {
        restart();
        run(() -> tap(infoIcon()));
        // One tap on the information icon sends the language index first and then asks for the
        // consent form.
        assertEquals(List.of("setLanguageIndex 0", "showConsentForm"), calls);
    }

    @Test
    public void bannerBandShrinksTheScene() throws Exception {
        restart();
        gl(() -> {
            assertEquals(1, ((Group) field("rootGroup")).getScaleY(), 0);
            // With heightDp at 0 the stage holds only rootGroup, at full height.
            assertEquals(1, ((Stage) field("stage")).getActors().size);
            return null;
        });
        heightDp = 640;
        restart();
        // 50 × 1200 / 640 = 93.75, cut to 93. An exact 93.75 would give about 0.9219 against the
        // expected 1107 / 1200 = 0.9225, more than the tolerance allows.
        gl(() -> {
            // 50 dp of 640 is 93 of the 1200 design units.
            assertEquals((1200 - 93) / 1200f, ((Group) field("rootGroup")).getScaleY(), 0.0001f);
            // The banner band is added as a second stage actor beside rootGroup.
            assertEquals(2, ((Stage) field("stage")).getActors().size);
            return null;
        });
    }

    @Test
    public void chineseLocaleUsesTaiwanTextsAndFont() throws Exception {
        // Set before restart so that Global and the screen are built under the Taiwan locale.
        // restoreLocale resets it.
        Locale.setDefault(Locale.TAIWAN);
        restart();
        gl(() -> {
            assertTrue(Global.chinese);
            assertNotNull(label(field("rootGroup"), bundle("Bundle_zh_TW.properties", "title")));
            // With ready false the right button opens the information dialog, whose text must use
            // Global.chineseFont.
            tap(field("rightButton"));
            Label info = label(field("popupGroup"), bundle("Bundle_zh_TW.properties", "information"));
            assertSame(Global.chineseFont, info.getStyle().font);
            return null;
        });
    }
}
