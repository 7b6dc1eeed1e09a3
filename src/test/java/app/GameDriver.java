/*
 * Drives a live game from JUnit. start launches the desktop loop on a daemon thread. gl and run
 * post work to the render thread and block the test thread until it is done, and await polls a
 * condition there until it holds. The reflection helpers read and write private fields, such as
 * the transition manager's current and next screen. tap goes straight to the active input
 * processor, and plays counts the OpenAL sources bound to a sound's buffer.
 */
package app;

import app.core.AnimalGame;
import bck.pg.desktop.DesktopLauncher;
import bck.screen.BaseScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.IntArray;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.lwjgl.openal.AL10;

/**
 * Test helper: runs the desktop launcher in a real window (under xvfb-run) and lets a test act on
 * the game's own thread.
 */
public final class GameDriver {
    /**
     * Shared by all tests in the JVM; start sets it once and nothing resets it.
     */
    private static AnimalGame game;

    /** Starts DesktopLauncher once per test JVM and waits until the start screen is current. */
    public static synchronized AnimalGame start() throws Exception {
        if (game == null) {
            // DesktopLauncher.main blocks for the game's whole life, so it runs on its own thread;
            // the thread is a daemon so the JVM can still exit when the tests end.
            Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]), "desktop");
            thread.setDaemon(true);
            thread.start();
            // Gdx.app appears once the backend starts; the loop below polls every 20 ms for at
            // most 30 s.
            long end = System.currentTimeMillis() + 30000;
            while (Gdx.app == null && System.currentTimeMillis() < end) Thread.sleep(20);
            game = gl(() -> (AnimalGame) Gdx.app.getApplicationListener());
        }
        // Runs on every call, so a test also waits out any screen switch the previous test left in
        // progress.
        await(() -> screen() != null && !screenTransitioning());
        return game;
    }

    /** Runs c on the game's thread between two frames and returns its result. */
    public static <T> T gl(Callable<T> c) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            // Any throwable, assertion errors included, is passed back to the test thread rather
            // than lost on the render thread.
            try { f.complete(c.call()); } catch (Throwable e) { f.completeExceptionally(e); }
        });
        // A step that does not finish within 30 s ends in a TimeoutException; a failure inside c
        // arrives wrapped in an ExecutionException.
        return f.get(30, TimeUnit.SECONDS);
    }

    public interface Step { void run() throws Exception; }

    public static void run(Step step) throws Exception {
        // Wraps a void step as a Callable that returns null, so it uses gl's threading and error
        // path.
        gl(() -> { step.run(); return null; });
    }

    /** Waits, frame by frame, until the condition holds (15 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Each check is a separate posted runnable, so frames can pass between checks, which are
        // spaced 20 ms apart.
        while (!gl(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(20);
        }
    }

    public static void sleep(float seconds) throws InterruptedException {
        Thread.sleep((long) (seconds * 1000));
    }

    public static BaseScreen screen() {
        return get(game, "currentScreen");
    }

    public static boolean screenTransitioning() {
        // A pending next screen means a switch is still in progress.
        return get(game, "nextScreen") != null;
    }

    /** Reads a field of o (or of its superclasses) by name. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String name) {
        try {
            return (T) field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field of o (or of its superclasses) by name. */
    public static void set(Object o, String name, Object value) throws Exception {
        field(o, name).set(o, value);
    }

    private static Field field(Object o, String name) {
        // Walks from the runtime class up to Object, so fields declared in superclasses are found;
        // when a name repeats, the class nearest the runtime class wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** Touches the centre of an actor through the current input processor, as a finger would. */
    public static void tap(Actor actor) {
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Converts to screen coordinates, which flips y to the top-left origin that touchDown
        // expects.
        actor.getStage().stageToScreenCoordinates(v);
        tapScreen((int) v.x, (int) v.y);
    }

    public static void tapScreen(int x, int y) {
        InputProcessor input = Gdx.input.getInputProcessor();
        // Uses pointer 0 and button 0, with down and up sent back to back and no frame between
        // them.
        input.touchDown(x, y, 0, 0);
        input.touchUp(x, y, 0, 0);
    }

    /** True while an OpenAL source plays the sound's buffer. */
    public static boolean playing(Sound sound) {
        return plays(sound) > 0;
    }

    /** How many OpenAL sources play the sound's buffer now. */
    public static int plays(Sound sound) {
        // bufferID and allSources are private fields of the desktop OpenAL backend, read by
        // reflection.
        int buffer = get(sound, "bufferID"), n = 0;
        IntArray sources = get(Gdx.audio, "allSources");
        for (int i = 0; i < sources.size; i++) {
            int s = sources.get(i);
            // A source counts only if it is playing now and bound to this buffer, so overlapping
            // plays of one sound give a count above one.
            if (AL10.alGetSourcei(s, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING
                    && AL10.alGetSourcei(s, AL10.AL_BUFFER) == buffer) n++;
        }
        return n;
    }
}
