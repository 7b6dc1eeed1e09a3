/*
 * Android entry activity that plugs a GamesHandler, backed by a PrefsDataStore, into Global as the
 * game listener. It also installs an ad controller whose only real answer is the screen height,
 * then starts AnimalGame with no accelerometer or compass. The activity's resume, pause and
 * activity results are passed on to the same GamesHandler, so the handler follows the activity's
 * lifecycle.
 */
package bck.pg.android;

import android.content.Intent;
import android.os.Bundle;

import app.core.AnimalGame;
import app.core.DisplayUtils;
import app.core.GamesHandler;
import app.core.Global;

import bck.platform.NoOpAdController;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

/**
 * Starts the game on Android with GamesHandler as its link to Play Games. No ad SDK is included,
 * so banners and the consent form stay NoOpAdController's no-ops; only the screen height is real.
 */
public class AndroidLauncher extends AndroidApplication {
    private GamesHandler gamesHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both globals are set before initialize, so the game's create already finds them in
        // place.
        gamesHandler = new GamesHandler(this);
        gamesHandler.initialize(new PrefsDataStore(this));
        Global.gameListener = gamesHandler;
        Global.adController = new NoOpAdController() {
            @Override
            public int getScreenHeightInDP() {
                // Converts the screen height from pixels to density-independent pixels, dropping
                // any fraction.
                return (int) DisplayUtils.pxToDp(AndroidLauncher.this, DisplayUtils.getScreenHeight(AndroidLauncher.this));
            }
        };

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(new AnimalGame(), config);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gamesHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gamesHandler.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other activities reach GamesHandler after the base activity has seen them.
        gamesHandler.onActivityResult(requestCode, resultCode, data);
    }
}
