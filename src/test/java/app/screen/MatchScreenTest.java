/*
 * Tests MatchScreen, a falling-tile board played against a clock. A test either uses the real
 * start-screen flow (openMatch) or a detached screen that only it renders, frame by frame.
 * Detached screens load their assets synchronously and never spawn unless the test resets
 * nextSpawnAt. Grid cells are reached by reflection; a tile's settled flag is true while it falls,
 * and landed tiles sit at 114 + 108 × row, in columns 120 apart from x 100. Listener calls are
 * collected as strings.
 */
package app.screen;

import static app.GameDriver.*;
import static org.junit.Assert.*;

import app.GameDriver;
import app.core.*;
import app.screen.MatchScreen.Tile;
import bck.platform.*;
import bck.screen.ScreenTransitions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.*;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.*;
import com.badlogic.gdx.scenes.scene2d.ui.*;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.*;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MatchScreenTest {
	/**
	 * Shared by all Recorders; it is cleared in setUp and again once a match is up.
	 */
	static final List<String> calls = new ArrayList<>();
	/**
	 * The grey tint that tests expect on a tile's base child after marking or game over.
	 */
	static final Color GREY = new Color(0.5f, 0.5f, 0.5f, 0.5f);

	/**
	 * Logs listener calls as text; submitScore writes its long argument before its int argument,
	 * so a score of 450 reads "submitScore 450 0".
	 */
	static class Recorder extends NoOpGameListener {
		@Override public void unlockAchievement(int i) { calls.add("unlockAchievement " + i); }
		@Override public void incrementAchievement(int a, int b) { calls.add("incrementAchievement " + a + " " + b); }
		@Override public void submitScore(int sound, long delay) { calls.add("submitScore " + delay + " " + sound); }
		@Override public void incrementEvent(int a, int b) { calls.add("incrementEvent " + a + " " + b); }
	}

	AnimalGame game;
	MatchScreen match;

	@Before
	public void setUp() throws Exception {
		game = GameDriver.start();
		// The recorder is set on the render thread through run.
		run(() -> Global.gameListener = new Recorder());
		calls.clear();
	}

	/** The real flow: a fresh start screen, its first touch, then the mode1 button. */
	void openMatch() throws Exception {
		run(() -> {
			StartScreen start = new StartScreen(game);
			start.loadAssets();
			game.switchScreen(start, CrossfadeTransition.create(0.5f));
		});
		// rootGroup is non-null once the start screen has built its scene, which the tap below
		// needs.
		await(() -> screen() instanceof StartScreen && !screenTransitioning() && get(screen(), "rootGroup") != null);
		sleep(1.1f);
		run(() -> tap(get(screen(), "rootGroup")));
		sleep(0.7f);
		run(() -> {
			tap(get(screen(), "mode1Button"));
			// Pressing mode1 has already queued the match's hit sound in the shared manager.
			assertTrue(((AssetManager) get(GameAssets.getInstance(), "manager")).contains("sound/Hit_Hurt.wav"));
		});
		await(() -> screen() instanceof MatchScreen && !screenTransitioning());
		match = (MatchScreen) screen();
		// Setup calls are dropped, so each test sees only its own.
		calls.clear();
	}

	/** A built screen never shown, so only the test steps it; the shown one pauses. */
	MatchScreen detached() throws Exception {
		return gl(() -> {
			game.pause();
			MatchScreen m = new MatchScreen(game);
			m.loadAssets();
			// finishLoading blocks until every queued asset is loaded, so initGame can use them at
			// once; the next spawn is then moved out to 1e9 s so none happen.
			GameAssets.getInstance().finishLoading();
			m.initGame();
			set(m, "nextSpawnAt", 1e9f);
			return m;
		});
	}

	<T> T f(String name) { return get(match, name); }

	static Tile[][] cells(MatchScreen m) { return get(m, "cells"); }

	static int[] counts(MatchScreen m) { return get(m, "columnCounts"); }

	static int total(MatchScreen m) { return Arrays.stream(counts(m)).sum(); }

	static void step(MatchScreen m, float dt, int frames) {
		// Each frame advances the screen by exactly dt, whatever the real time.
		for (int i = 0; i < frames; i++) m.render(dt);
	}

	static void clearBoard(MatchScreen m) {
		// Empties the grid and the drawn group, but columnCounts keep their values; tests set the
		// counts themselves.
		for (Tile[] column : cells(m)) Arrays.fill(column, null);
		((Group) get(m, "cubeGroup")).clearChildren();
	}

	static Tile put(MatchScreen m, int c, int r, int kind, boolean landed) {
		Tile t = m.new Tile(c, r, kind);
		// settled is the inverse of landed here: a falling tile starts at 1302, a landed one at
		// its targetY.
		t.settled = !landed;
		t.setPosition(100 + 120 * c, landed ? t.targetY : 1302, 1);
		((Group) get(m, "cubeGroup")).addActor(t);
		// The tile also goes into its grid cell; column counts are not changed.
		return cells(m)[c][r] = t;
	}

	/**
	 * Spawns one tile at a time until all 54 cells of the 6 by 9 grid are counted.
	 */
	void fill() {
		while (total(match) < 54) match.spawnCube();
	}

	static Sound sound(String name) { return GameAssets.getInstance().get("sound/" + name, Sound.class); }

	/** markMatches' calls for three marked tiles of one kind from 7 up. */
	static List<String> marks(int sound) {
		List<String> l = new ArrayList<>();
		// Each marked tile adds two calls, sound and then sound + 1; marks(16), for example, is
		// three pairs of 16 and 17.
		for (int i = 0; i < 3; i++) Collections.addAll(l, "incrementAchievement " + sound + " 1", "incrementAchievement " + (sound + 1) + " 1");
		return l;
	}

	static String text(Actor label) { return ((Label) label).getText().toString(); }

	/** Game over adds its label, then home, then return, last to the board. */
	Actor fromEnd(int n) {
		Group board = f("boardGroup");
		return board.getChildren().get(board.getChildren().size - n);
	}

	@Test
	public void mode1BuildsBoardScoreClockAndStartsMusic() throws Exception {
		openMatch();
		run(() -> {
			List<Object> regions = new ArrayList<>();
			for (Actor a : ((Group) f("boardGroup")).getChildren())
				if (a instanceof Image) regions.add(((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion());
			TextureAtlas bg = GameAssets.getInstance().get("image/Background.txt", TextureAtlas.class);
			// The three background regions and the border from the screen's atlas must all be
			// among the board's images.
			for (String r : "clouds2 pointy_mountains hills2".split(" ")) assertTrue(regions.contains(bg.findRegion(r)));
			assertTrue(regions.contains(((TextureAtlas) f("atlas")).findRegion("border")));
			for (int c = 0; c < 6; c++)
				for (int r = 0; r < 5; r++)
					assertEquals(List.of(100f + 120 * c, 114f + 108 * r), List.of(cells(match)[c][r].getX(1), cells(match)[c][r].getY(1)));
			assertEquals("0", text(f("scoreLabel")));
			// The clock starts near 90 s and shows minutes, seconds and tenths, so it reads 1:29'x
			// or 1:30'x depending on the time already passed.
			assertTrue(text(f("timeLabel")).matches("1:(29|30)'\\d"));
			Music music = f("music");
			assertTrue(music.isPlaying() && music.isLooping() && music.getVolume() == 0.25f);
		});
	}

	@Test
	public void tilesSpawnFallAndLandWithAHit() throws Exception {
		openMatch();
		Tile[] landed = {null};
		await(() -> {
			// The start board fills rows 0 to 4, so a landed tile in row 5 must be a spawn, and
			// the hit must be playing as it lands.
			for (Tile[] column : cells(match))
				if (column[5] != null && !column[5].settled) {
					assertTrue(playing(sound("Hit_Hurt.wav")));
					landed[0] = column[5];
				}
			return landed[0] != null;
		});
		// Row 5 lands at 114 + 5 * 108 = 654.
		run(() -> assertEquals(List.of(100f + 120 * landed[0].column, 654f), List.of(landed[0].getX(1), landed[0].getY(1))));
	}

	Tile falling() {
		// Finds a tile in flight that is below 1000 and still more than 60 above its target, so it
		// is still falling when tapped.
		for (Tile[] column : cells(match))
			for (Tile t : column)
				if (t != null && t.settled && t.getY(1) < 1000 && t.getY(1) > t.targetY + 60) return t;
		return null;
	}

	@Test
	public void tapRemovesALandedTileAndDropsThoseAbove() throws Exception {
		openMatch();
		Tile[] col = new Tile[9];
		await(() -> falling() != null);
		run(() -> {
			tap(falling());
			// Tapping a falling tile does nothing and plays no click.
			assertFalse(playing(sound("click.wav")));
			int n = counts(match)[0];
			System.arraycopy(cells(match)[0], 0, col, 0, 9);
			tap(col[1]);
			assertTrue(playing(sound("click.wav")));
			// The border stays touchable, while the removed tile no longer takes touches.
			assertEquals(Touchable.enabled, ((Actor) f("borderImage")).getTouchable());
			assertEquals(Touchable.disabled, col[1].getTouchable());
			assertEquals(n - 1, counts(match)[0]);
			// Every tile above row 1 moves down one cell at once, and the top cell empties.
			for (int r = 1; r < 9; r++) assertSame(r < 8 ? col[r + 1] : null, cells(match)[0][r]);
			// The tile moved into row 1 is set falling with a 0.3 s delay.
			assertTrue(col[2].settled && col[2].fallDelay == 0.3f);
		});
		sleep(0.6f);
		run(() -> {
			assertNull(col[1].getParent());
			assertFalse(col[2].settled);
			// After 0.6 s the removed tile is gone, and the tile above has landed at 114 + 108 =
			// 222.
			assertEquals(222, col[2].getY(1), 0);
		});
	}

	@Test
	public void runOfThreeIsMarkedOnceItsLastTileLands() throws Exception {
		openMatch();
		List<Tile> run3 = new ArrayList<>();
		run(() -> {
			Tile[] column = cells(match)[0];
			Collections.addAll(run3, column[0], column[1], column[3]);
			// Rows 0, 1 and 3 of column 0 become kind 7, so removing row 2 drops row 3 into place
			// and makes three 7s up.
			for (Tile t : run3) t.kind = 7;
			tap(column[2]);
		});
		sleep(0.35f);
		// At 0.35 s the dropped tile is not yet marked.
		run(() -> assertFalse(run3.get(2).matched));
		sleep(0.5f);
		run(() -> {
			// Marking tints the base child grey and adds a red second child.
			for (Tile t : run3)
				assertEquals(List.of(GREY, Color.RED), List.of(t.getChildren().get(0).getColor(), t.getChildren().get(1).getColor()));
			// Kind 7 reports three pairs of 16 and 17.
			assertEquals(marks(16), calls);
			int n = counts(match)[0];
			tap(run3.get(0));
			// A marked tile ignores taps, so the column count stays the same.
			assertEquals(n, counts(match)[0]);
		});
	}

	@Test
	public void fullBoardClearsMarkedTilesAndAddsTime() throws Exception {
		openMatch();
		Tile[] col = new Tile[9];
		long[] start = new long[1];
		run(() -> {
			fill();
			// The three bottom tiles of column 0 become kind 8, a run that the full board clears.
			for (int r = 0; r < 3; r++) cells(match)[0][r].kind = 8;
			System.arraycopy(cells(match)[0], 0, col, 0, 9);
			set(match, "timeLeft", 60f);
			start[0] = System.nanoTime();
		});
		await(() -> (int) f("score") == 3);
		run(() -> {
			// Three cleared tiles add 3 s, so timeLeft should be about 63 minus the real time that
			// has passed.
			assertEquals(63 - (System.nanoTime() - start[0]) / 1e9f, (float) f("timeLeft"), 0.3f);
			assertTrue(playing(sound("Powerup2.wav")));
			assertEquals("3", text(f("scoreLabel")));
			// Column 0 closes down by three rows.
			for (int r = 0; r < 6; r++) assertSame(col[r + 3], cells(match)[0][r]);
			assertFalse(f("over"));
			assertEquals(marks(18), calls);
		});
	}

	@Test
	public void clockRunsDownToTimeUpAndReturnRestarts() throws Exception {
		openMatch();
		float[] t = new float[1];
		run(() -> t[0] = f("timeLeft"));
		sleep(1);
		run(() -> {
			// One real second takes about one second off the clock.
			assertEquals(t[0] - 1, (float) f("timeLeft"), 0.2f);
			set(match, "timeLeft", 0.3f);
		});
		// With 0.3 s left, the clock runs out within a few frames and the match ends.
		await(() -> f("over"));
		// The clock stops at zero, and the end label reads Time Up rather than Game Over.
		run(() -> assertEquals(List.of("0:00'0", "Time Up"), List.of(text(f("timeLabel")), text(fromEnd(3)))));
		sleep(2.2f);
		run(() -> {
			// Return starts a fresh match through a slice transition, with a clock of 90.75 s, and
			// logs one more event.
			tap(fromEnd(1));
			assertTrue(get(game, "transition") instanceof SliceTransition);
			assertEquals(90.75f, (float) get(get(game, "nextScreen"), "timeLeft"), 0);
			assertEquals("incrementEvent 3 1", calls.get(calls.size() - 1));
		});
		await(() -> screen() instanceof MatchScreen && screen() != match && !screenTransitioning());
	}

	@Test
	public void boardStayingFullIsGameOverAndHomeLeaves() throws Exception {
		openMatch();
		run(this::fill);
		await(() -> f("over"));
		run(() -> {
			assertEquals("Game Over", text(fromEnd(3)));
			assertEquals(Touchable.disabled, fromEnd(2).getTouchable());
			// The fourth call carries the elapsed seconds, which depend on timing, so it is
			// matched by pattern.
			assertTrue(calls.get(3), calls.get(3).matches("incrementEvent 8 [1-9]"));
			calls.set(3, "elapsed");
			// A board that cannot clear ends the game with score 0, and these are the resulting
			// end-of-game calls in order.
			assertEquals(List.of("submitScore 0 0", "incrementEvent 0 1", "incrementEvent 11 0", "elapsed", "incrementEvent 5 0",
					"unlockAchievement 0", "incrementAchievement 1 1", "incrementAchievement 2 1", "incrementAchievement 3 1"), calls);
		});
		sleep(2.2f);
		run(() -> {
			// After 2.2 s the end label has moved to 600.
			assertEquals(600, fromEnd(3).getY(1), 0.5f);
			// Once the game is over, the board's tiles are greyed.
			assertEquals(GREY, cells(match)[0][0].getChildren().get(0).getColor());
			// Home plays a click, stops the music and slides back to the start screen.
			tap(fromEnd(2));
			assertTrue(playing(sound("click.wav")));
			assertFalse(((Music) f("music")).isPlaying());
			assertTrue(get(game, "transition") instanceof SlideTransition);
		});
		await(() -> screen() instanceof StartScreen && !screenTransitioning());
	}

	@Test
	public void pKeepsTheMatchAndEscapeSlidesBackToStart() throws Exception {
		openMatch();
		run(() -> {
			// Key code 44 leaves the match running with its music, while key code 131 stops the
			// music and starts a slide back to StartScreen.
			Gdx.input.getInputProcessor().keyDown(44);
			assertFalse(screenTransitioning());
			assertTrue(((Music) f("music")).isPlaying());
			Gdx.input.getInputProcessor().keyDown(131);
			assertFalse(((Music) f("music")).isPlaying());
			assertTrue(get(game, "nextScreen") instanceof StartScreen);
			assertTrue(get(game, "transition") instanceof SlideTransition);
		});
		await(() -> screen() instanceof StartScreen && !screenTransitioning());
	}

	@Test
	public void pickColumnWeighsFreeSlotsAndClearNeedsFourLandedTops() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			set(m, "random", new Random(1));
			int[] picks = new int[6];
			// Only columns 4 and 5 have room, nine cells and one, so about a tenth of 1000 picks,
			// 100 ± 30, must go to column 5.
			System.arraycopy(new int[] {9, 9, 9, 9, 0, 8}, 0, counts(m), 0, 6);
			for (int i = 0; i < 1000; i++) picks[m.pickColumn()]++;
			assertEquals(0, picks[0] + picks[1] + picks[2] + picks[3]);
			assertEquals(100, picks[5], 30);
			counts(m)[4] = counts(m)[5] = 9;
			// With no free column, the result is -1.
			assertEquals(-1, m.pickColumn());
			// Puts a top row of kind 1 tiles across all six columns, of which only the first three
			// have landed.
			for (int c = 0; c < 6; c++) put(m, c, 8, 1, c < 3);
			m.spawnCube();
			// Three landed top tiles do not schedule a refill.
			assertFalse(get(m, "refillPending"));
			cells(m)[3][8].settled = false;
			m.spawnCube();
			// A fourth landed top tile schedules one.
			assertTrue(get(m, "refillPending"));
		});
		await(() -> (int) get(m, "score") == 4 && !(boolean) get(m, "refillPending")); // cleared 0.5 s later
	}

	int spawnKind(MatchScreen m, int seed) throws Exception {
		set(m, "random", new Random(seed));
		// Only column 2 has room, so the spawn takes cell (2, 2); it is then removed and the count
		// restored, so every seed starts from the same board.
		m.spawnCube();
		Tile t = cells(m)[2][2];
		t.remove();
		cells(m)[2][2] = null;
		counts(m)[2] = 2;
		return t.kind;
	}

	@Test
	public void spawnedKindNeverCompletesALineOfThree() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			clearBoard(m);
			Arrays.fill(counts(m), 9);
			counts(m)[2] = 2;
			// Slot (2, 2) has 1 twice below, 2 twice to the left and 3 twice to the right.
			for (int[] a : new int[][] {{2, 0, 1}, {2, 1, 1}, {0, 2, 2}, {1, 2, 2}, {3, 2, 3}, {4, 2, 3}}) put(m, a[0], a[1], a[2], true);
			// Kinds 1, 2 and 3 would each make three in a line, so every seed must draw 4.
			for (int seed = 0; seed < 20; seed++) assertEquals(4, spawnKind(m, seed));
			// Now 2 on both sides, and kindCount 4 draws kinds 1 to 3 only.
			cells(m)[0][2] = null;
			cells(m)[3][2].kind = 2;
			set(m, "kindCount", 4);
			// With 1 and 2 barred, 3 is the only kind left.
			for (int seed = 0; seed < 20; seed++) assertEquals(3, spawnKind(m, seed));
		});
	}

	@Test
	public void spawnsKeepScheduleAndTilesStackAndLandWithOneHit() throws Exception {
		MatchScreen m = detached();
		sleep(0.25f); // the paused screen's sounds end
		run(() -> {
			set(m, "nextSpawnAt", 1f);
			// Sixteen frames of 0.06 s reach 0.96 s, before the first spawn due at 1 s.
			step(m, 0.06f, 16);
			assertEquals(30, total(m));
			step(m, 0.06f, 1); // 1.02 s
			assertEquals(31, total(m));
			step(m, 0.06f, 7); // 1.44 s
			assertEquals(31, total(m));
			// Two more frames reach 1.56 s, past the next spawn at 1.5 s, so spawns come 0.5 s
			// apart.
			step(m, 0.06f, 2);
			assertEquals(32, total(m));

			clearBoard(m);
			set(m, "nextSpawnAt", 1e9f);
			// a and b fall in column 2 toward rows 5 and 6, and c falls in column 3 toward row 5,
			// all starting near 1300.
			Tile a = put(m, 2, 5, 1, false), b = put(m, 2, 6, 1, false), c = put(m, 3, 5, 2, false);
			a.setY(1300);
			c.setY(1306);
			a.fallDelay = b.fallDelay = c.fallDelay = 0;
			while (a.settled) {
				step(m, 0.02f, 1);
				// b never comes within 102.9 of a while they fall.
				assertTrue(b.getY(1) > a.getY(1) + 102.9f);
			}
			// a lands at row 5 (654) and b at row 6 (762) in the same frame.
			assertEquals(List.of(654f, 762f, false), List.of(a.getY(1), b.getY(1), b.settled));
			step(m, 0.02f, 1); // c lands within 0.05 s of the hit, which is not played again
			assertFalse(c.settled);
			assertTrue(playing(sound("Hit_Hurt.wav")));
			// The hit started a 0.05 s cooldown, so 0.02 s later 0.03 s remains.
			assertEquals(0.03f, (float) get(m, "soundCooldown"), 1e-4f);
			step(m, 0.02f, 4);
			// The match check waits after a landing and is still pending four frames later.
			assertTrue(get(m, "matchPending"));
			step(m, 0.02f, 1); // 0.125 s after the first landing
			assertFalse(get(m, "matchPending"));
		});
	}

	@Test
	public void marksOnlyLandedUnmatchedRunsAcrossAndUp() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			clearBoard(m);
			List<Tile> marked = new ArrayList<>(), others = new ArrayList<>();
			for (int c = 3; c < 6; c++) marked.add(put(m, c, 8, 9, true)); // across to the last column
			for (int r = 5; r < 9; r++) marked.add(put(m, 0, r, 3, true)); // four up to the top row
			for (int c = 0; c < 3; c++) others.add(put(m, c, 0, 4, c < 2)); // the third still falls
			for (int r = 0; r < 4; r++) others.add(put(m, 5, r, 5, true));
			cells(m)[5][2].matched = true; // marked before, so it breaks the run
			// Only runs of landed tiles that are not yet matched get marked.
			m.markMatches();
			for (Tile t : marked)
				assertEquals(List.of(Touchable.disabled, Color.RED), List.of(t.getTouchable(), t.getChildren().get(1).getColor()));
			// Unmarked tiles keep only their base child.
			for (Tile t : others) assertEquals(1, t.getChildren().size);
			// Only the kind 9 run reports, with three pairs of 20 and 21; the run of four 3s
			// reports nothing.
			assertEquals(marks(20), calls);
		});
	}

	@Test
	public void clearScoresClosesUpRaisesDifficultyAndCapsClock() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			Tile low = cells(m)[0][0], high = cells(m)[0][4];
			// Rows 1 to 3 of column 0 are marked, leaving rows 0 and 4.
			for (int r = 1; r < 4; r++) cells(m)[0][r].matched = true;
			set(m, "score", 57);
			m.destroyCubes();
			assertEquals("60", text(get(m, "scoreLabel")));
			assertEquals(List.of(low, high), Arrays.asList(cells(m)[0]).subList(0, 2));
			// high moves to row 1 and falls toward 222, and the column now holds two tiles.
			assertTrue(high.targetY == 222 && high.settled && counts(m)[0] == 2);
			// Level 2: tiles fall 5.24 rows a second, spawn every 0.476 s, kinds 1 to 5.
			assertEquals(565.92f, (float) get(m, "fallSpeed"), 0.01f);
			assertEquals(0.476f, (float) get(m, "spawnInterval"), 1e-4f);
			assertEquals(6, (int) get(m, "kindCount"));
			assertEquals(90, (float) get(m, "timeLeft"), 0); // 90.75 + 3, capped
			// A matched tile with none above leaves the grid too, so a second pass finds nothing.
			high.matched = true;
			m.destroyCubes();
			m.destroyCubes();
			// high leaves the grid, so column 0 keeps only low and the score rises by one.
			assertTrue(cells(m)[0][1] == null && counts(m)[0] == 1);
			assertEquals("61", text(get(m, "scoreLabel")));
		});
	}

	@Test
	public void clockShowsMinutesSecondsTenthsAndSkipsLongFrames() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			Label clock = get(m, "timeLabel");
			set(m, "timeLeft", 75.47f);
			m.render(0.01f);
			// 75.47 s shows as 1 minute, 15 seconds and 4 tenths, with the tenths truncated.
			assertEquals("1:15'4", text(clock));
			set(m, "timeLeft", 9.06f);
			m.render(0.01f);
			// The 0.01 s frame takes 9.06 to 9.05, and the 0.1 s frame leaves the clock unchanged.
			m.render(0.1f);
			// 9.05 s shows 0 tenths.
			assertEquals("0:09'0", text(clock));
			assertEquals(9.05f, (float) get(m, "timeLeft"), 0.0001f);
		});
	}

	@Test
	public void gameOverUnlocksAchievementsFromThreeHundred() throws Exception {
		MatchScreen m = detached();
		run(() -> {
			set(m, "score", 450);
			// gameOver is called directly on the detached screen.
			m.gameOver();
		});
		assertEquals("submitScore 450 0", calls.get(0));
		// With a score of 450, nine calls come before two final unlocks, 12 and 13.
		assertEquals(List.of("unlockAchievement 12", "unlockAchievement 13"), calls.subList(9, calls.size()));
	}
}
