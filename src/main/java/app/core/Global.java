/*
 * Holds game-wide static state: the two fonts, the language flag, the text bundle, a shared random
 * source and the platform callbacks for game services and ads. init must run once the libGDX file
 * system is available and before localize or either font is used. Score and achievement calls go
 * straight to gameListener, while the ad helpers fall back quietly when adController is absent.
 */
package app.core;

import bck.platform.AdController;
import bck.platform.GameListener;
import bck.platform.PrefsWriter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Locale;
import java.util.Random;

public class Global {

    public static BitmapFont defaultFont;
    public static BitmapFont chineseFont;

    public static boolean chinese;
    public static GameListener gameListener;
    public static AdController adController;
    public static PrefsWriter gameService;

    public static boolean active = true;

    private static I18NBundle bundle;

    public static Random random = new Random();

    public static void init() {
        FileHandle bundleFile =  Gdx.files.internal("lang/Bundle");
        Locale locale =  Locale.getDefault();
        System.out.println(locale.getLanguage());

        // The check uses contains, so a language code of zh picks Traditional Chinese for Taiwan,
        // and any other code, such as en or fr, picks English.
        chinese = locale.getLanguage().contains("zh");
        locale = chinese ? Locale.TAIWAN : Locale.ENGLISH;

        System.out.println("isChinese = " + chinese);

        // I18NBundle looks for locale-specific properties files next to lang/Bundle and falls back
        // to the base file when none matches.
        bundle = I18NBundle.createBundle(bundleFile, locale);

        System.out.println(bundle.get("title"));

        defaultFont = new BitmapFont(Gdx.files.internal("font/animal_font.fnt"));
        defaultFont.setUseIntegerPositions(true);
        chineseFont = new BitmapFont(Gdx.files.internal("font/animal_font_zh.fnt"));
        chineseFont.setUseIntegerPositions(true);
    }

    public static String localize(String key) {
        // Fails if init has not run, since bundle stays null until then.
        return bundle.get(key);
    }


    public static void sizeToText(Label label) {
        label.setWidth(label.getGlyphLayout().width);
        label.setHeight(label.getGlyphLayout().height);
    }

    /**
     * Unlike the ad methods below, these Play Games wrappers do not check for null, so gameListener
     * must be set before any of them is called.
     */
    public static void showLeaderboards() {
        gameListener.showLeaderboards();
    }

    public static void showAchievements() {
        gameListener.showAchievements();
    }

    public static void logout() {
        gameListener.logout();
    }


    public static void submitScore(long score, int leaderboard) {
        // The arguments reach the listener in the opposite order, with the leaderboard first.
        gameListener.submitScore(leaderboard, score);
    }

    public static void unlockAchievement(int achievement) {
        gameListener.unlockAchievement(achievement);
    }

    public static void incrementAchievement(int achievement, int steps) {
        gameListener.incrementAchievement(achievement, steps);
    }

    public static void incrementEvent(int event, int amount) {
        gameListener.incrementEvent(event, amount);
    }

    public static boolean isSignedIn() {
        return gameListener.isSignedIn();
    }

    public static void setBannerVisible(boolean show) {
        if (Global.adController != null)
            adController.showBanner(show);
    }

    public static int getScreenHeightDp() {
        if (adController != null)
            return adController.getScreenHeightInDP();
        // Returns 0 when no ad controller is set, so callers must treat 0 as an unknown height.
        return 0;
    }

}
