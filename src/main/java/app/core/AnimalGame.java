/*
 * Boots the game by installing a fresh AssetManager in the shared GameAssets and running
 * Global.init, then builds the start screen, has it queue its assets, and switches to it with a
 * half-second crossfade.
 */
package app.core;

import app.screen.StartScreen;
import bck.screen.ScreenTransitionManager;
import bck.screen.ScreenTransitions.CrossfadeTransition;

import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: sets up the shared assets and texts, then opens the start screen.
 */
public class AnimalGame extends ScreenTransitionManager {

    @Override
    public void create() {
        // The manager is set before StartScreen.loadAssets runs below, so the screen queues its
        // assets on this manager.
        GameAssets.getInstance().setManager(new AssetManager());
        Global.init();
        StartScreen startScreen = new StartScreen(this);
        startScreen.loadAssets();
        switchScreen(startScreen, CrossfadeTransition.create(0.5f));
    }

    @Override
    public void dispose() {
        // The transition manager's own teardown runs first, and the shared assets are released
        // last.
        super.dispose();
        GameAssets.getInstance().dispose();
    }
}
