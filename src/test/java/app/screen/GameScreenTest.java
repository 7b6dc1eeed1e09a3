/*
 * Runs GameScreen inside the live desktop game. Each test reaches a board either through the start
 * screen (open, with spawns seeded by Random(0)) or by a direct switch (fresh). It then edits the
 * screen's private grid, counts and timers by reflection and checks falling, landing, marking,
 * removal, pace and game over. Rows sit 108 apart from y 114 and columns 120 apart from x 100, so
 * row r lands at 114 + 108r and spawns appear at 1302. Here a cube's settled flag is true while it
 * falls and false once it has landed.
 */
package app.screen;

import static app.GameDriver.*;
import static org.junit.Assert.*;

import app.core.AnimalGame;
import app.core.GameAssets;
import app.core.Global;
import app.screen.GameScreen.Cube;
import bck.platform.AdController;
import bck.platform.NoOpGameListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class GameScreenTest {
    /**
     * Shared by every Recorder; awaitGame clears it, so a test sees only the calls made after its
     * board is up.
     */
    static final List<String> calls = new ArrayList<>();
    /**
     * Returned as the screen height in dp; startGame resets it to 0, and a test may set it before
     * opening the board.
     */
    static int heightDp;

    /**
     * Acts as both game listener and ad controller: it logs the four listener calls under short
     * labels with their arguments, and the other ad methods do nothing.
     */
    static class Recorder extends NoOpGameListener implements AdController {
        @Override public void submitScore(int a, long b) { calls.add("timer " + a + " " + b); }
        @Override public void incrementEvent(int a, int b) { calls.add("drag " + a + " " + b); }
        @Override public void unlockAchievement(int a) { calls.add("select " + a); }
        @Override public void incrementAchievement(int a, int b) { calls.add("swipe " + a + " " + b); }
        @Override public void showBanner(boolean show) {}
        @Override public void showConsentForm() {}
        @Override public int getScreenHeightInDP() { return heightDp; }
        @Override public void setLanguageIndex(int i) {}
    }

    AnimalGame game;
    GameScreen gs;

    @Before
    public void startGame() throws Exception {
        game = start();
        // Replaces the launcher's no-op services for each test, and active is set back to true
        // because some tests turn it off.
        Global.gameListener = new Recorder();
        Global.adController = (AdController) Global.gameListener;
        Global.active = true;
        heightDp = 0;
    }

    void open() throws Exception {
        // A new start screen is built each time so its entry sequence replays from the start, with
        // no transition.
        run(() -> { StartScreen s = new StartScreen(game); s.loadAssets(); game.switchScreen(s, null); });
        awaitStart();
        StartScreen start = (StartScreen) screen();
        sleep(1.1f);
        run(() -> tap(get(start, "rootGroup")));
        sleep(0.7f);
        // The new screen is read from nextScreen in the same step as the tap and given Random(0),
        // so its later draws repeat from run to run.
        run(() -> { tap(get(start, "mode2Button")); gs = get(game, "nextScreen"); set("random", new Random(0)); });
        awaitGame();
    }

    /** A new game by a direct switch. */
    void fresh() throws Exception {
        run(() -> {
            // Stops that music asset first, then builds a new GameScreen and switches to it with
            // no transition.
            GameAssets.getInstance().get("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class).stop();
            gs = new GameScreen(game);
            gs.loadAssets();
            game.switchScreen(gs, null);
        });
        awaitGame();
    }

    void awaitGame() throws Exception {
        // A non-null root means the board has been built; calls are cleared only after that, which
        // drops the setup calls.
        await(() -> screen() == gs && !screenTransitioning() && f("root") != null);
        calls.clear();
    }

    void awaitStart() throws Exception { await(() -> screen() instanceof StartScreen && !screenTransitioning()); }

    <T> T f(String name) { return get(gs, name); }

    void set(String name, Object value) throws Exception {
        app.GameDriver.set(gs, name, value);
    }

    /**
     * cubes is indexed [column][row], with row 0 at the bottom.
     */
    Cube at(int col, int row) { return ((Cube[][]) f("cubes"))[col][row]; }
    int[] counts() { return f("columnCounts"); }
    /**
     * Moving the next spawn out to 1e9 s stops new cubes for the rest of the test.
     */
    void freeze() throws Exception { set("nextSpawnAt", 1e9f); }
    String score() { return ((Label) f("scoreLabel")).getText().toString(); }
    /**
     * Fall speed, spawn interval and type count joined in one string for the pace checks.
     */
    String pace() { return f("fallSpeed") + " " + f("spawnInterval") + " " + f("typeCount"); }

    /**
     * x follows the grid but y is free; the cube is also written into its grid cell, replacing any
     * cube already there, while the column count is left unchanged.
     */
    Cube cube(int col, int row, int kind, float y, boolean falling) {
        Cube c = gs.new Cube(col, row, kind);
        c.setPosition(100 + col * 120, y, 1);
        // True marks a cube that is still in flight.
        c.settled = falling;
        ((Group) f("cubeGroup")).addActor(c);
        return ((Cube[][]) f("cubes"))[col][row] = c;
    }

    /** Replaces the board by landed cubes; rows[0] is the bottom row, digits are kinds. */
    void board(String... rows) {
        ((Group) f("cubeGroup")).clearChildren();
        // With the old cubes gone from the group, every one of the 6 by 9 cells is rewritten.
        for (int c = 0; c < 6; c++) {
            counts()[c] = 0;
            for (int r = 0; r < 9; r++) {
                // Rows past the given strings count as empty; each string given must have at least
                // six characters.
                char k = r < rows.length ? rows[r].charAt(c) : '.';
                ((Cube[][]) f("cubes"))[c][r] = k == '.' ? null : cube(c, r, k - '0', r * 108 + 114, false);
                // A column's count ends one above its highest filled row; for example, a column
                // reading 1, ., 2 from the bottom gets a count of 3.
                if (k != '.') counts()[c] = r + 1;
            }
        }
    }

    /** A full board without a line of three. */
    static String[] full() {
        // Even rows read 123412 and odd rows 341234, so each column alternates between two kinds
        // and no row holds three of a kind in a row.
        String[] rows = new String[9];
        for (int r = 0; r < 9; r++) rows[r] = r % 2 == 0 ? "123412" : "341234";
        return rows;
    }

    static int plays(String name) {
        // Looks the sound up under sound/ with a .wav suffix in the shared assets.
        return app.GameDriver.plays(GameAssets.getInstance().get("sound/" + name + ".wav", Sound.class));
    }

    /** Children of root: 0-4 background, 5 cubeGroup, 6 border, 7 score, then "Game Over", home, return. */
    Actor child(int i) { return ((Group) f("root")).getChildren().get(i); }

    @Test
    public void boardStartsOnceItsAssetsAreLoaded() throws Exception {
        heightDp = 640;
        open();
        run(() -> {
            // With the Recorder reporting 640 dp, root's y scale must be (1200 - 93) / 1200, which
            // is 0.9225.
            assertEquals((1200 - 93) / 1200f, ((Group) f("root")).getScaleY(), 1e-4f);
            assertEquals(2, ((Stage) f("stage")).getActors().size);
            assertEquals(8, ((Group) f("root")).getChildren().size);
            assertTrue(child(5) == f("cubeGroup") && child(6) == f("borderImage"));
            assertEquals("0", score());
            // The starting board is five landed rows in each of the six columns, each cube at its
            // row height, with no three of a kind across or up.
            for (int c = 0; c < 6; c++) for (int r = 0; r < 5; r++) {
                assertEquals(r * 108 + 114, at(c, r).getY(1), 0);
                int k = at(c, r).kind;
                assertFalse(at(c, r).settled || c < 4 && k == at(c + 1, r).kind && k == at(c + 2, r).kind);
                assertFalse(r < 3 && k == at(c, r + 1).kind && k == at(c, r + 2).kind);
            }
            Music music = f("music");
            assertTrue(music.isPlaying() && music.isLooping() && music.getVolume() == 0.25f);
        });
        // With active off, a new game must start without music.
        Global.active = false;
        fresh();
        assertFalse(gl(() -> ((Music) f("music")).isPlaying()));
    }

    @Test
    public void cubesSpawnOnScheduleFallAndLandWithAHit() throws Exception {
        open();
        Cube[] s = new Cube[1];
        await(() -> {
            // Row 5 is empty at the start, so the first cube found there is a fresh spawn.
            for (int c = 0; c < 6; c++) if (at(c, 5) != null) s[0] = at(c, 5);
            return s[0] != null;
        });
        run(() -> assertEquals(100 + s[0].column * 120, s[0].getX(1), 0));
        // Waits until that cube has landed and a hit sound is playing.
        await(() -> !s[0].settled && plays("Hit_Hurt") > 0);
        run(() -> {
            assertEquals(654, s[0].getY(1), 0);
            // Subtracting the 30 starting cubes leaves the number of spawns so far; spawns start
            // at 1 s and come 0.5 s apart, so after 2 spawns the next is due at 2.0 s.
            int spawned = -30;
            for (int n : counts()) spawned += n;
            assertEquals(1 + 0.5f * spawned, (float) f("nextSpawnAt"), 0);
        });
    }

    @Test
    public void tapRemovesALandedCubeAndTheOnesAboveDropARow() throws Exception {
        open();
        Cube[] t = new Cube[2];
        run(() -> {
            // Spawns are frozen so no new cube enters column 2 while the tap is checked.
            freeze();
            t[0] = at(2, 1);
            t[1] = at(2, 2);
            tap(t[0]);
            // The cube above takes the tapped cube's cell at once, waits 0.3 s, and then falls to
            // row 1 at 114 + 108 = 222.
            assertTrue(plays("click") > 0 && t[1] == at(2, 1) && t[1].dropDelay == 0.3f && t[1].landY == 222);
            assertEquals(1, (int) f("clickCount"));
        });
        // The tapped cube leaves the stage only later, and the cube above then lands at 222.
        await(() -> t[0].getStage() == null && !t[1].settled && t[1].getY(1) == 222);
    }

    @Test
    public void landingSchedulesTheMarkingOfARun() throws Exception {
        open();
        Cube[] m = new Cube[1];
        run(() -> {
            freeze();
            // Column 0 holds two 1s, so the falling 1 at row 2 completes a run of three up; column
            // 1 holds a 2 and a 3.
            board("12....", "13....");
            m[0] = cube(0, 2, 1, 500, true);
            // The count is raised by hand because cube() writes only the cell.
            counts()[0] = 3;
        });
        await(() -> m[0].matched);
        run(() -> {
            // The mark is the cube's second child, tinted red; the neighbour at (1, 0) stays
            // unmarked.
            assertEquals(Color.RED, m[0].getChildren().get(1).getColor());
            assertTrue(at(0, 0).matched && at(0, 1).matched && !at(1, 0).matched);
        });
    }

    @Test
    public void fullBoardClearsItsRunsScoresAndClosesTheColumns() throws Exception {
        open();
        Cube[] k = new Cube[3];
        run(() -> {
            String[] rows = full();
            // The bottom row starts with three 5s across, and rows 3 to 6 of column 4 become four
            // 6s up; the rest keeps full()'s pattern, so exactly 3 + 4 cubes clear.
            rows[0] = "555412";
            for (int r = 3; r < 7; r++) rows[r] = rows[r].substring(0, 4) + "6" + rows[r].substring(5);
            board(rows);
            k[0] = at(0, 0);
            k[1] = at(0, 1);
            k[2] = at(4, 7);
        });
        // Spawns are frozen only once the full board has scheduled its removal, so no new cube
        // fills the freed cells.
        await(() -> { boolean s = f("removeScheduled"); if (s) freeze(); return s; });
        await(() -> (int) f("score") == 7);
        run(() -> {
            assertTrue(plays("Powerup2") > 0 && score().equals("7") && !(boolean) f("gameOver"));
            // Columns 0 to 2 each lose one cube, column 4 loses four, and columns 3 and 5 stay
            // full.
            assertArrayEquals(new int[] {8, 8, 8, 9, 5, 9}, counts());
            // The cube from (4, 7) closes down four rows to (4, 3) and heads for 114 + 3 * 108 =
            // 438.
            assertTrue(k[1] == at(0, 0) && at(0, 8) == null && k[2] == at(4, 3) && k[2].landY == 438);
        });
        // The removed bottom-left cube leaves the group, and the cube from row 1 lands at 114.
        await(() -> k[0].getParent() == null && !k[1].settled && k[1].getY(1) == 114);
    }

    @Test
    public void boardStayingFullEndsTheGameReportsItAndOffersHomeOrReturn() throws Exception {
        open();
        run(() -> {
            // A full board with no runs cannot clear, so the game ends; the score, the tap count
            // and a start time 100 s back feed the reported values.
            board(full());
            set("score", 450);
            set("clickCount", 3);
            set("startTime", System.currentTimeMillis() - 100_000);
        });
        await(() -> f("gameOver"));
        // The fourth call carries the elapsed seconds, 100 to 102 depending on timing, so it is
        // checked apart from the rest.
        String time = calls.remove(3);
        assertTrue(time, time.matches("drag 9 10[0-2]"));
        assertEquals("[timer 2 450, drag 2 1, drag 13 3, drag 7 450, select 8, swipe 9 1, swipe 10 1, swipe 11 1, "
                + "select 12, select 13]", calls.toString());
        // Waits for the Game Over label to move into place before tapping.
        sleep(2.1f);
        run(() -> {
            assertEquals("Game Over", ((Label) child(8)).getText().toString());
            assertEquals(600, child(8).getY(1), 0.5f);
            // Return logs one more call, plays a click, stops this game's music and starts a new
            // game screen.
            tap(child(10));
            assertEquals("drag 4 1", calls.get(10));
            assertTrue(plays("click") > 0 && !((Music) f("music")).isPlaying());
            gs = get(game, "nextScreen");
        });
        awaitGame();
        run(() -> board(full()));
        await(() -> f("gameOver"));
        sleep(2.1f);
        run(() -> {
            // Home stops the music and leads back to the start screen.
            tap(child(9));
            assertFalse(((Music) f("music")).isPlaying());
        });
        awaitStart();
    }

    @Test
    public void backOrEscapeReturnsToTheStartScreen() throws Exception {
        open();
        run(() -> {
            // The screen's input multiplexer is the active processor while the board is shown.
            assertSame(f("inputMux"), Gdx.input.getInputProcessor());
            Gdx.input.getInputProcessor().keyDown(Keys.P);
            assertFalse(screenTransitioning());
            // Escape stops the music and starts the switch home at once.
            Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE);
            assertFalse(((Music) f("music")).isPlaying());
        });
        awaitStart();
        // After leaving, root is off the stage, and the music in the screen's field is playing
        // again under the start screen.
        assertNull(gl(() -> ((Group) f("root")).getStage()));
        assertTrue(gl(() -> ((Music) f("music")).isPlaying()));
        fresh();
        // Back through the input processor and back sent straight to the screen's keyDown both
        // return home.
        run(() -> Gdx.input.getInputProcessor().keyDown(Keys.BACK));
        awaitStart();
        fresh();
        run(() -> gs.keyDown(Keys.BACK));
        awaitStart();
    }

    @Test
    public void pickColumnWeighsFreeRoomAndSpawnsNeverCompleteALine() throws Exception {
        fresh();
        run(() -> {
            set("random", new Random(1));
            // Only columns 4 and 5 have room, one cell and nine cells; with Random(1), none of
            // 1000 picks may go to a full column, and about 100, one tenth, go to column 4.
            System.arraycopy(new int[] {9, 9, 9, 9, 8, 0}, 0, counts(), 0, 6);
            int[] n = new int[6];
            for (int i = 0; i < 1000; i++) n[gs.pickColumn()]++;
            assertTrue(n[4] + "", n[0] + n[1] + n[2] + n[3] == 0 && n[4] > 60 && n[4] < 140);
            counts()[4] = counts()[5] = 9;
            // With every column at 9, no column can be picked, which is returned as -1.
            assertEquals(-1, gs.pickColumn());
            set("typeCount", 3);
            // typeCount 3 leaves kinds 1 and 2. Each case puts two 1s that a 1 in the target cell
            // would extend to three: two below in column 0, one on each side of column 2, two to
            // its left, or two to its right.
            String[][] cases = {{"1.....", "1....."}, {".1.1.."}, {"11...."}, {"...11."}};
            for (int i = 0; i < 4; i++) for (int j = 0; j < 12; j++) {
                board(cases[i]);
                int col = i == 0 ? 0 : 2, row = counts()[col];
                // All other columns are filled to 9 so spawnCube must use col; 12 spawns per case
                // cover several random draws.
                for (int c = 0; c < 6; c++) if (c != col) counts()[c] = 9;
                gs.spawnCube();
                // With 1 barred, the only kind left is 2, and the new cube appears above the board
                // at 1302.
                assertTrue(at(col, row).kind == 2 && at(col, row).getY(1) == 1302);
            }
        });
    }

    @Test
    public void fallingCubesTrailTheOneBelowAndABurstHitsOnce() throws Exception {
        fresh();
        // An empty board with spawns frozen; the wait lets earlier hits end so the count below
        // starts at zero.
        run(() -> { freeze(); board(); });
        await(() -> plays("Hit_Hurt") == 0);
        run(() -> {
            // a and b fall in column 0, with b starting 20 above a; c falls in column 1 at a
            // height between them.
            Cube a = cube(0, 0, 1, 400, true), b = cube(0, 1, 2, 420, true), c = cube(1, 0, 3, 409, true);
            a.dropDelay = b.dropDelay = c.dropDelay = 0;
            for (int i = 0; i < 60; i++) {
                gs.render(1 / 60f);
                // b never comes closer than 103 to a, so it stacks on a rather than passing
                // through it.
                assertTrue(b.getY(1) >= a.getY(1) + 103 - 0.01f);
            }
            assertFalse(a.settled || b.settled || c.settled);
            // After one second all three have landed: a and c at row 0 (114) and b at row 1 (222).
            assertEquals(114 + 222 + 114, a.getY(1) + b.getY(1) + c.getY(1), 0);
            // The three landings close together give a single hit sound.
            assertEquals(1, plays("Hit_Hurt"));
        });
    }

    @Test
    public void fallingCubesAndTapsDuringARemovalAreIgnoredAndMutedTapsAreSilent() throws Exception {
        Global.active = false;
        fresh();
        run(() -> {
            freeze();
            board("123456");
            Cube hanging = cube(0, 1, 2, 600, true);
            // A very long delay keeps this cube in flight for the whole test.
            hanging.dropDelay = 1000;
            tap(hanging);
            tap(at(1, 0));
            tap(at(2, 0));
            // The falling cube ignores its tap, (1, 0) is removed, and (2, 0) is ignored while
            // that removal runs; with active off, no click plays.
            assertTrue(at(0, 1) == hanging && at(1, 0) == null && at(2, 0) != null && plays("click") == 0);
        });
        sleep(0.4f);
        // After 0.4 s the removal is over and a tap removes (2, 0).
        run(() -> { tap(at(2, 0)); assertNull(at(2, 0)); });
    }

    @Test
    public void checkMatch2MarksLandedRunsAcrossAndUpOnce() throws Exception {
        fresh();
        run(() -> {
            // Runs on this board: column 0 rows 1 to 3 of 5s, row 1 columns 0 to 2 of 5s, row 0
            // columns 3 to 5 of 4s, and column 5 rows 6 to 8 of 7s; column 1 rows 2 to 4 hold 3s.
            board("123444", "555126", "53....", "53....", ".3....", "......", ".....7", ".....7", ".....7");
            // Row 3 of column 1 is now falling, so its run of 3s must be left unmarked.
            at(1, 3).settled = true;
            gs.checkMatch();
            // A second pass must mark nothing new and add no second mark child.
            gs.checkMatch();
            String marked = "";
            for (int c = 0; c < 6; c++) for (int r = 0; r < 9; r++)
                if (at(c, r) != null && at(c, r).matched) marked += c + "" + r + " ";
            assertEquals("01 02 03 11 21 30 40 50 56 57 58 ", marked);
            // (0, 1) lies in two runs yet carries only one mark child.
            assertEquals(2, at(0, 1).getChildren().size);
            // Only the three 7s are reported, with one pair of calls per marked cube.
            assertEquals("[swipe 16 1, swipe 17 1, swipe 16 1, swipe 17 1, swipe 16 1, swipe 17 1]", calls.toString());
        });
    }

    @Test
    public void removeMatchedScoresClosesColumnsAndRaisesThePaceToItsCaps() throws Exception {
        fresh();
        run(() -> {
            freeze();
            // Column 0 holds 1, 2, 1, 3, with a falling kind 4 above at row 4; rows 0 and 2 are
            // marked.
            board("1.....", "2.....", "1.....", "3.....");
            Cube a = at(0, 1), b = at(0, 3), top = cube(0, 4, 4, 900, true);
            top.dropDelay = 0.1f;
            counts()[0] = 5;
            at(0, 0).matched = at(0, 2).matched = true;
            set("score", 59);
            gs.removeMatched();
            // The two survivors close down to rows 0 and 1, and the falling top takes row 2.
            assertTrue(at(0, 0) == a && at(0, 1) == b && at(0, 2) == top && at(0, 3) == null && at(0, 4) == null);
            // top keeps its own 0.1 s delay and heads for 114 + 2 * 108 = 330, while a moves down
            // and starts falling with a 0.3 s delay.
            assertTrue(top.landY == 330 && top.dropDelay == 0.1f && a.settled && a.dropDelay == 0.3f);
            // Two cleared cubes take the score from 59 to 61 and raise the pace: 565.92 per second
            // is 5.24 rows of 108, spawns come every 0.476 s, and there are 6 types.
            assertEquals("3 61 565.92 0.476 6", counts()[0] + " " + score() + " " + pace());
            // A matched cube with none above leaves the grid too, so a second pass finds nothing.
            top.matched = true;
            gs.removeMatched();
            gs.removeMatched();
            assertTrue(at(0, 2) == null && counts()[0] == 2 && score().equals("62"));
            set("score", 999);
            a.matched = true;
            // From a score of 999 the pace reaches its caps: 864 per second (8 rows), spawns every
            // 0.2 s and 10 types.
            gs.removeMatched();
            assertEquals("864.0 0.2 10", pace());
        });
    }

    @Test
    public void fullBoardEndsTheGameOnlyWithFourTopCubesLanded() throws Exception {
        fresh();
        run(() -> {
            board(full());
            // Three top cubes are kept in flight with long delays, so only the three top cubes in
            // columns 3 to 5 have landed.
            for (int c = 0; c < 3; c++) { at(c, 8).settled = true; at(c, 8).dropDelay = 1000; }
            // Three landed top cubes schedule no removal.
            gs.spawnCube();
            assertFalse(f("removeScheduled"));
            at(2, 8).settled = false;
            gs.spawnCube();
            // Landing the column 2 top cube makes four landed top cubes, which schedules a
            // removal.
            assertTrue(f("removeScheduled"));
            at(3, 8).settled = true;
            // Another top cube starts falling before the scheduled removal runs, leaving three
            // landed.
            at(3, 8).dropDelay = 1000;
        });
        await(() -> !(boolean) f("removeScheduled"));
        // The removal ran without ending the game because only three top cubes were landed;
        // landing this one lets a later check end it.
        run(() -> { assertFalse(f("gameOver")); at(3, 8).settled = false; });
        await(() -> f("gameOver"));
    }
}
