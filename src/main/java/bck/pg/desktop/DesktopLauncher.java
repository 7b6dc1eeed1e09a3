/*
 * Desktop entry point that sets no-op platform services in Global, then opens a 480 by 720 window
 * titled Animal Tiles running AnimalGame.
 */
package bck.pg.desktop;

import app.core.AnimalGame;
import app.core.Global;
import bck.platform.NoOpAdController;
import bck.platform.NoOpGameListener;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a portrait 2:3 desktop window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        // The globals are set first, because the application created below starts the game
        // straight away.
        Global.gameListener = new NoOpGameListener();
        Global.adController = new NoOpAdController();

        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Animal Tiles");
        config.setWindowedMode(480, 720);
        // The Lwjgl3Application constructor runs the game loop and returns only when the window
        // closes.
        new Lwjgl3Application(new AnimalGame(), config);
    }
}
