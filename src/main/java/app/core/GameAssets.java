/*
 * Wraps one libGDX AssetManager in a lazily created singleton, so the game loads, fetches and
 * frees assets through a single shared entry point. Call setManager before any other method,
 * because every other call goes straight to the manager field. setManager also registers this
 * object as the error listener, so load failures reach the log.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;

public class GameAssets implements AssetErrorListener, Disposable {

    private static GameAssets instance;

    private AssetManager manager;

    private GameAssets() {
    }

    public static GameAssets getInstance() {
        if (instance == null) {
            instance = new GameAssets();
        }
        return instance;
    }

    public void setManager(AssetManager m) {
        this.manager = m;
        this.manager.setErrorListener(this);
    }

    public <T> void load(String name, Class<T> cls) {
        manager.load(name, cls);
    }

    // Only unloads assets the manager currently holds
    public void unload(String name) {
        if (manager.isLoaded(name)) {
            manager.unload(name);
        }
    }

    /**
     * Loads queued assets a step at a time and returns true once nothing is left to load, so it
     * can be called once per frame in a loading loop.
     */
    public boolean update() {
        return manager.update();
    }

    public <T> T get(String name) {
        return manager.get(name);
    }

    public <T> T get(String name, Class<T> cls) {
        return manager.get(name, cls);
    }

    public void finishLoading() {
        manager.finishLoading();
    }

    @Override
    public void dispose() {
        manager.dispose();
    }


    // Logs assets that fail to load
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        Gdx.app.error("Assets", "Couldn't load asset '" + asset.fileName + "'", (Exception)throwable);
    }

}
