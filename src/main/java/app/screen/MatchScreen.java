/*
 * Runs a timed falling-tile puzzle on a grid of animal tiles that is six columns wide and nine
 * rows high. Each frame, render advances a clock, spawns tiles into weighted random columns on a
 * fixed schedule and moves falling tiles, while a tap removes one resting tile. When a tile lands,
 * a short delayed markMatches call flags runs of three or more equal kinds; flagged tiles are only
 * cleared, scored and compacted by destroyCubes once the board fills. The cells grid, columnCounts
 * and each Tile's row, targetY and motion flags are shared by spawning, falling, tapping and
 * clearing, so a change to one must keep the others in step. initGame builds the board only after
 * the queued assets load, and gameOver shows the end banner and buttons and reports stats through
 * Global.
 */
package app.screen;

import app.core.Defaults;
import app.core.GameAssets;
import app.core.Global;
import app.core.ScreenSize;
import bck.screen.BaseScreen;
import bck.screen.ScreenTransitionManager;
import bck.screen.ScreenTransitions.SliceTransition;
import bck.screen.ScreenTransitions.SlideTransition;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

/**
 * Game screen.
 */
public class MatchScreen extends BaseScreen implements GestureDetector.GestureListener, InputProcessor {
	
	/**
	 * Attached to every Tile. A tap on a resting tile removes it and lets the tiles above it in
	 * its column fall one row.
	 */
	class TileClickListener extends InputListener {

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			if (over) {
				playSound("sound/click.wav");
				if (Global.active) music.stop();
				SliceTransition transition = SliceTransition.create(0.75f, 4, 8, Interpolation.sine);
				BaseScreen newScreen = new MatchScreen(game);
				// loadAssets() on this class queues the screen's asset loads, so calling it on
				// the new screen preloads what its initGame waits for.
				newScreen.loadAssets();
				game.switchScreen(newScreen, transition, false);
				return true;
			}
			// The listener is added to the Tile itself, so the listener actor is the tapped tile.
			Actor actor = event.getListenerActor();
			if (actor == null) return true;
			Tile tile = (Tile)actor;
			// settled is true while a tile is still moving (dropCubes moves only those), so only
			// tiles at rest can be tapped.
			if (tile.settled) return true;
			playSound("sound/click.wav");
			// Enabling the full-screen borderImage blocks every other touch until the 0.3 s shrink
			// ends and the Runnable disables it again, so only one tile is removed at a time.
			borderImage.setTouchable(Touchable.enabled);
			tile.addAction(Actions.sequence(
					Actions.scaleTo(0.0f, 0.0f, 0.3f, Interpolation.swingIn),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							borderImage.setTouchable(Touchable.disabled);
						}
					}),
					Actions.removeActor()));
			// Disabling touch and dropping the listener stop a second tap on the shrinking tile
			// from removing it twice.
			tile.setTouchable(Touchable.disabled);
			tile.removeListener(this);
			tile.setColor(0.8f, 0.8f, 0.8f, 0.5f);
			
			// Shifts the column down over the tapped tile: for rows tile.row to 7 each cell takes
			// the one above, and row 8 is cleared afterwards. E.g. tapping row 2 in a column of 5
			// moves rows 3 and 4 to rows 2 and 3. Each moved tile gets its lower targetY; a
			// resting one is set moving with a 0.3 s delay, while one already falling keeps its
			// delay.
			for (int row = tile.row; row < 8; row++) {
				cells[tile.column][row] = cells[tile.column][row + 1];
				if (cells[tile.column][row] != null) {
					cells[tile.column][row].row--;
					cells[tile.column][row].updateTargetY();
					if (!cells[tile.column][row].settled) {
						cells[tile.column][row].settled = true;
						cells[tile.column][row].setFallDelay();
					}
				}
			}
			cells[tile.column][8] = null;
			// columnCounts must stay equal to the number of tiles in the column, because spawnCube
			// uses it as the next free row and pickColumn as the fill level.
			columnCounts[tile.column]--;
			cubesBroken++;
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		}
	}

	/**
	 * One grid cell: a Group holding the animal image centered on its origin. Tile never sets its
	 * size, so its position and its Align.center position coincide, which lets dropCubes read
	 * getY(Align.center) and write setY.
	 */
	class Tile extends Group {
		/**
		 * Index into animalNames.
		 */
		public int kind = 0;
		public int column;
		public int row;
		public boolean matched = false;
		/**
		 * True while dropCubes is moving the tile, false once it rests on targetY. Spawned tiles
		 * start moving; initGame sets its prefilled tiles to rest.
		 */
		public boolean settled = true;
		public float targetY;
		/**
		 * Seconds the tile waits before it starts to fall: 0.25 for a new tile, 0.3 after
		 * setFallDelay.
		 */
		public float fallDelay = 0.25f;

		public Tile(int column, int row, int kind) {
			this.column = column;
			this.row = row;
			this.kind = kind;
			TileClickListener listener = new TileClickListener();
			this.addListener(listener);
			updateTargetY();
			
			Image tileImage = new Image(atlas.findRegion(animalNames[kind]));
			tileImage.setSize(CellWidth, CellHeight);
			tileImage.setOrigin(Align.center);
			tileImage.setPosition(0.0f, 0.0f, Align.center);
			addActor(tileImage);
		}
		public void updateTargetY() {
			// Resting center y for the row: row 0 rests at 114 and row 8 at 8 * 108 + 114 = 978.
			targetY = row * CellHeight + 114.0f;
		}
		public void setFallDelay() {
			fallDelay = 0.3f;
		}
	}
	private static final int ColumnCount = 6;
	private static final float CellWidth = 120.0f;
	private static final float CellHeight = 108.0f;
	/**
	 * Center x of column 0, chosen so the 6 * 120 = 720 wide grid is centered on the design width.
	 */
	private static final float boardX = (ScreenSize.designWidth - (CellWidth * ColumnCount)) * 0.5f + CellWidth * 0.5f;
	
	// For loading assets
	private boolean needsInit = true;
	
	private InputMultiplexer inputMultiplexer;
		
	private Group cubeGroup;
	
	// Random number generator
	private Random random = new Random();
	/**
	 * Unpaused game time, compared with nextSpawnAt.
	 */
	private float elapsedTime = 0;
	/**
	 * The first spawn comes after 1 s of unpaused play.
	 */
	private float nextSpawnAt = 1f;
	
	private int score = 0;
	
	/**
	 * Atlas region names indexed by Tile.kind. Spawned kinds run from 1 up to at most 9, since
	 * kindCount is capped at 10.
	 */
	private String [] animalNames = new String [] {
			"elephant",
			"parrot",
			"giraffe",
			"hippo",
			"snake",
			"penguin",
			"pig",
			"monkey",
			"panda",
			"rabbit"
	};
	
	private Image borderImage;
	private Group boardGroup;
	private TextureAtlas atlas;
	private float fallSpeed = CellHeight * 5.0f;
	/**
	 * Seconds between spawns; destroyCubes lowers it as the score rises.
	 */
	private float spawnInterval = 0.5f;
	
	// Game grid
	private Tile [][]cells = new Tile [ColumnCount][8+1];
	/**
	 * Tiles per column, moving or resting, which is also the row a new tile in that column takes.
	 */
	private int [] columnCounts = new int [ColumnCount];
	/**
	 * Exclusive upper bound on kinds: kinds are drawn from 1 to kindCount - 1, so 5 gives four
	 * animals and kind 0 is never drawn.
	 */
	private int kindCount = 5;
	/**
	 * Set while a full-board clear is scheduled, so spawnCube has at most one such Timer task
	 * waiting at a time.
	 */
	private boolean refillPending = false;
	private Music music;
	/**
	 * Set by requestMatchCheck when a tile lands; render clears it after calling markMatches.
	 */
	private boolean matchPending = false;
	
	private boolean over = false;
	private float matchDelay = 0.125f;
	/**
	 * Starts at 90.75 s; each destroyCubes call adds 3 s but caps the total at 90.
	 */
	private float timeLeft = 60.0f + 30.75f;
	private Label timeLabel;
	private Label scoreLabel;
	/**
	 * Limits the landing sound to once per 0.05 s.
	 */
	private float soundCooldown = 0.05f;
	private long startMillis = 0;
	/**
	 * Counts tiles removed by tapping; reported when the game ends.
	 */
	private int cubesBroken = 0;
	
	private Stage  stage  = new Stage(
			new StretchViewport(ScreenSize.designWidth, ScreenSize.designHeight)) {
		// Back and Escape stop the music and slide to a freshly loaded StartScreen; P calls
		// Defaults.prepare.
		@Override
		public boolean keyDown(int keyCode) {
			switch (keyCode) {
			// The key is still passed on to the stage's own handling.
			case Input.Keys.BACK:
			case Input.Keys.ESCAPE:
				if (music != null) music.stop();
				BaseScreen newScreen = new StartScreen(game);
				newScreen.loadAssets();
				SlideTransition transition = SlideTransition.create(1.0f, 2, Interpolation.pow4Out);
				game.switchScreen(newScreen, transition, false);
				break;
			case Input.Keys.P:
				Defaults.prepare();
				break;
			}
			return super.keyDown(keyCode);
		}
	};
	
	/**
	 * The gesture detector sees input before the stage. Its listener methods here all return
	 * false, so events fall through to the stage and the tile listeners. paused stays true until
	 * initGame has built the board.
	 */
	public MatchScreen(ScreenTransitionManager game) {
		super(game);
		inputMultiplexer = new InputMultiplexer();
		GestureDetector gestureDetector = new GestureDetector(this);
		inputMultiplexer.addProcessor(gestureDetector);
		inputMultiplexer.addProcessor(stage);
		// Catching the back key delivers it as a key event, which the stage's keyDown handles,
		// instead of leaving it to the system.
		Gdx.input.setCatchBackKey(true);
		paused = true;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void render(float deltaTime) {
		// Game logic is skipped while paused and on frames of 0.1 s or more, so a long stall does
		// not advance the game in one big step.
		if (!paused && deltaTime < 0.1) {
			elapsedTime += deltaTime;
			if (!over) {
				if (elapsedTime > nextSpawnAt) {
					// nextSpawnAt advances by spawnInterval rather than from the current time, which
					// keeps spawns on a steady schedule.
					nextSpawnAt = nextSpawnAt + spawnInterval;
					spawnCube();
				}
			}
			dropCubes(deltaTime);
			
			// A landing only requests a check. markMatches runs 0.125 s after the first pending
			// request, so tiles landing within that window are checked together.
			if (matchPending) {
				matchDelay -= deltaTime;
				if (matchDelay <= 0) {
					matchDelay = 0.125f;
					markMatches();
					matchPending = false;
				}
			}
			
			timeLeft -= deltaTime;
			timeLeft = (timeLeft < 0) ? 0 : timeLeft;
			if (timeLabel != null) {
				// E.g. timeLeft 75.37 shows 1:15'3: 75 s gives 1 minute and 15 seconds, and
				// (int)(753.7 % 10) = 3 tenths.
				int secondsLeft = (int)timeLeft % 60;
				int minutesLeft = (int)timeLeft / 60;
				
				timeLabel.setText(""
					+ minutesLeft + ":"
					+ (secondsLeft < 10 ? "0" : "") + secondsLeft
					+ "'" + (int)(timeLeft * 10 % 10));
				timeLabel.setAlignment(Align.center);
				Global.sizeToText(timeLabel);
				// Sizing to the new text moves the label's center, so it is re-centered in its
				// group after every update.
				timeLabel.setPosition(90.0f, 0.0f, Align.center);
				
			}
			if (timeLeft <= 0 && !over) {
				gameOver();
			}
		}
		// Builds the board once the assets have finished loading
		initGame();
		
		Gdx.gl.glClearColor(0.85f, 0.9f, 1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The stage runs its actions (shrinks, fades, bounces) even while paused, so the
		// end-of-game animations keep playing.
		stage.act();
		stage.draw();
	}
	
	/**
	 * Moves every tile whose settled flag is set, column by column from row 0 upward, so a tile's
	 * lower neighbour has already moved this frame when the tile is clamped against it. A tile
	 * first spends its fallDelay and then falls for the leftover time; e.g. a delay of 0.25 in a
	 * 0.3 s step falls for 0.05 s.
	 */
	private void dropCubes(float deltaTime) {
		boolean hit = false;
		for (int x = 0; x < ColumnCount; x++) {
			for (int y = 0; y < 8+1; y++) {
				Tile tile = cells[x][y];
				if (tile != null && tile.settled) {
					if (tile.fallDelay > deltaTime) {
						tile.fallDelay -= deltaTime;
						continue;
					}
					float fallTime = deltaTime - tile.fallDelay;
					tile.fallDelay = 0;
					
					// Tiles fall fallSpeed units per second: 108 * 5 = 540 at the start.
					float calculatedY = tile.getY(Align.center) - fallSpeed * fallTime;
					// nextY is the lowest center the tile may reach this frame: 5 units less than
					// one cell above the tile below, so a tile reaching a still-moving tile rides
					// on top of it. With nothing below, -50 lies under every targetY and never
					// limits.
					float nextY = -50;
					if (y > 0) {
						if (cells[x][y - 1] != null) {
							nextY = cells[x][y - 1].getY(Align.center) + CellHeight - 5;
						}
					}
					
					float targetY = cells[x][y].targetY;
					// On reaching its row's target, the tile snaps there, rests with a 0.3 s delay
					// for any later fall, and asks for a match check; the clamp below is skipped
					// for it.
					if (calculatedY <= targetY) {
						cells[x][y].settled = false;
						cells[x][y].setFallDelay();
						calculatedY = targetY;
						cells[x][y].setY(calculatedY);

						requestMatchCheck();						
						hit = true;
						continue;
					}
					if (calculatedY < nextY) {
						cells[x][y].setY(nextY);
					} else {
						cells[x][y].setY(calculatedY);
					}
				}
			}
		}
		// However many tiles land in one frame, the landing sound plays at most once per cooldown.
		soundCooldown -= deltaTime;
		if (hit && soundCooldown <= 0) {
			playSound("sound/Hit_Hurt.wav");
			soundCooldown = 0.05f;
		}
	}
	
	/**
	 * Picks a column with probability proportional to its free cells (9 minus its count), so
	 * emptier columns get more tiles and full ones get none. E.g. counts 5,5,5,5,5,9 give weights
	 * 4,4,4,4,4,0 and a total of 20; select 13 falls in [12,16), which is column 3. Returns -1
	 * when every column holds 9.
	 */
	public int pickColumn() {
		int [] weights = new int [ColumnCount];
		
		int total = 0;
		for (int x = 0; x < ColumnCount; x++) {
			weights[x] = 9 - columnCounts[x];
			total += weights[x];
		}
		if (total == 0) return -1;
		
		int column = 0;
		int select = random.nextInt(total);
		int bound = 0;
		for (column = 0; column < ColumnCount; column++) {
			if (select >= bound && select < bound + weights[column]) return column;
			bound += weights[column];
		}
		return -1;
	}
	
	/**
	 * Adds one moving tile to a picked column at row columnCounts[column]. When no column has
	 * room, it may schedule the clear that can end the game.
	 */
	public void spawnCube() {
		int column = pickColumn();
		if (column >= 0) {
			int y = 0;
			int kind = 0;
			y = columnCounts[column];
			// Add
			kind = random.nextInt(kindCount - 1) + 1;
			boolean probe = true;
			// Redraws the kind until it would not complete three equal kinds with tiles already in
			// row y or in the two rows below. Each retry restarts all the checks, since a new kind
			// can fail an earlier test. Neighbours only need to be non-null, so they may still be
			// falling.
			while (probe) {
				// Avoid 3+ in any direction.
				// Vertical.
				if (y >= 2) {
					if (cells[column][y - 1] != null && cells[column][y - 1].kind == kind) {
						if (cells[column][y-2] != null && cells[column][y - 2].kind == kind) {
							// bad guess
							kind = random.nextInt(kindCount - 1) + 1;
							continue;
						}  						
					}
				}
				
				// Both sides
				if (column >= 1 && column <= 4) {
					if (cells[column-1][y] != null && cells[column-1][y].kind == kind) {
						if (cells[column+1][y] != null && cells[column+1][y].kind == kind) {
							// bad guess
							kind = random.nextInt(kindCount - 1) + 1;
							continue;
						}
					}
				}
				
				// Left
				if (column >= 2) {
					if (cells[column-1][y] != null && cells[column-1][y].kind == kind) {
						if (cells[column-2][y] != null && cells[column-2][y].kind == kind) {
							// bad guess
							kind = random.nextInt(kindCount - 1) + 1;
							continue;
						}
					}
				}
				
				// Right
				if (column <= 3) {
					if (cells[column+1][y] != null && cells[column+1][y].kind == kind) {
						if (cells[column+2][y] != null && cells[column+2][y].kind == kind) {
							// bad guess
							kind = random.nextInt(kindCount - 1) + 1;
							continue;
						}
					}
				}
				break;
			}
			cells[column][y] = new Tile(column, y, kind);
			// New tiles start above the board at y 1302 with settled true and the initial 0.25 s
			// delay, so dropCubes brings them down to their targetY.
			cells[column][y].setPosition(boardX + CellWidth * column, 1302.0f, Align.center);
			cubeGroup.addActor(cells[column][y]);
			columnCounts[column]++;
		} else {
			// Board full: clear matches after a delay, end the game if still full.
			int filled = 0;
			for (int i = 0; i < ColumnCount; i++) {
				if (cells[i][8] != null && !cells[i][8].settled) filled++;
			}
			if (!refillPending && filled >= 4) {
				refillPending = true;
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						// After 0.5 s the task flags runs, removes every flagged tile, then ends
						// the game if still no column has room and 4 or more top rows hold resting
						// tiles.
						markMatches();
						destroyCubes();
						refillPending = false;
						int filled = 0;
						for (int i = 0; i < ColumnCount; i++) {
							if (cells[i][8] != null && !cells[i][8].settled) filled++;
						}
						int column = pickColumn();
						if (column < 0 && filled >= 4) {
							gameOver();
						}
					}
					
				}, 0.5f);
			}
		}
	}
	
	/**
	 * Ends play: blocks taps on the board, greys the tiles, drops a banner and two buttons, and
	 * reports the score, counts and achievements through Global.
	 */
	public void gameOver() {
		// borderImage was added to boardGroup after cubeGroup, so once enabled it catches touches
		// over the tiles. The banner and buttons are added later, sit above it and stay reachable.
		borderImage.setTouchable(Touchable.enabled);
		// paused stops spawning, falling and the clock; over makes the next tile tap restart.
		paused = true;
		System.out.println("gameover()");
		over = true;
		
		Color highlight = new Color(0.5f, 0.5f, 0.5f, 0.5f);
		for (int column = 0; column < ColumnCount; column++) {
			for (int row = 0; row < 8+1; row++) {
				if (cells[column][row] != null) {
					// The tint goes to each tile's children, the animal image and any red match
					// border, over 0.125 s.
					for (Actor child : cells[column][row].getChildren()) {
						child.addAction(Actions.color(highlight, 0.125f));
					}
				}
			}
		}
		// Shows Time Up when the clock ran out and Game Over otherwise, which is the full-board
		// path.
		Label label = new Label(timeLeft <= 0 ? "Time Up" : "Game Over", new Label.LabelStyle(Global.defaultFont, new Color(1, 0.25f, 0.25f, 1)));
		label.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight + 120, Align.center);
		label.setAlignment(Align.center);
		// The position is set again after sizing, because sizing to the text changes the width
		// that Align.center is measured from.
		Global.sizeToText(label);
		label.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight + 120, Align.center);
		boardGroup.addActor(label);
		// The banner starts 120 units above the top of the design area and bounces down to the
		// center over 1.75 s.
		label.addAction(Actions.sequence(
				Actions.moveToAligned(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, Align.center, 1.75f, Interpolation.bounceOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						
					}
					})));
		
		Color buttonHighlight = new Color(0.28235294117f, 0.44313725490f, 0.58431372549f, 1.0f);		
		
		Group leftGroup = new Group();
		leftGroup.setPosition(ScreenSize.designWidth * 0.5f - 120, ScreenSize.designHeight * 0.5f - 150.0f, Align.center);
		boardGroup.addActor(leftGroup);
		
		Image buttonBack = new Image(new NinePatch(atlas.findRegion("grey_button02")));
		buttonBack.setSize(180.0f, 100.0f);
		buttonBack.setPosition(0.0f, 0.0f, Align.center);
		leftGroup.addActor(buttonBack);
		
		Image leftImage = new Image(atlas.findRegion("home"));
		leftImage.setSize(75.0f, 75.0f);
		leftImage.setColor(buttonHighlight);
		leftImage.setPosition(0.0f, 0.0f, Align.center);
		leftGroup.addActor(leftImage);
		
		Group rightGroup = new Group();
		rightGroup.setPosition(ScreenSize.designWidth * 0.5f + 120, ScreenSize.designHeight * 0.5f - 150.0f, Align.center);
		boardGroup.addActor(rightGroup);
		
		Image buttonForward = new Image(new NinePatch(atlas.findRegion("grey_button02")));
		buttonForward.setSize(180.0f, 100.0f);
		buttonForward.setPosition(0.0f, 0.0f, Align.center);
		rightGroup.addActor(buttonForward);
		
		Image rightImage= new Image(atlas.findRegion("return"));
		rightImage.setSize(75.0f, 75.0f);
		rightImage.setColor(buttonHighlight);
		rightImage.setPosition(0.0f, 0.0f, Align.center);
		rightGroup.addActor(rightImage);
		
		leftGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				leftGroup.setScale(0.95f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				leftGroup.setScale(1.0f);
				leftGroup.setTouchable(Touchable.disabled);
				// Each button disables itself and drops its listener on release, so a second touch
				// cannot start a second screen switch.
				leftGroup.removeListener(this);
				playSound("sound/click.wav");
				if (Global.active) music.stop();
				BaseScreen newScreen = new StartScreen(game);
				newScreen.loadAssets();
				SlideTransition transition = SlideTransition.create(1.0f, 2, Interpolation.pow4Out);
				game.switchScreen(newScreen, transition, false);
			}
		});
		rightGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				rightGroup.setScale(0.95f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Global.incrementEvent(3, 1);
				rightGroup.setScale(1.0f);
				rightGroup.setTouchable(Touchable.disabled);
				rightGroup.removeListener(this);
				
				playSound("sound/click.wav"); 
				if (Global.active) music.stop();
				
				SliceTransition transition = SliceTransition.create(0.75f, 4, 8, Interpolation.sine);
				BaseScreen newScreen = new MatchScreen(game);
				newScreen.loadAssets();
				game.switchScreen(newScreen, transition, false);
			}
		});
		
		// The buttons start invisible and untouchable, fade in after 1.5 s while the banner lands,
		// and only then accept touches.
		leftGroup.setTouchable(Touchable.disabled);
		rightGroup.setTouchable(Touchable.disabled);
		leftGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		rightGroup.setColor(1.0f, 1.0f, 1.0f, 0.0f);
		leftGroup.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeIn(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						leftGroup.setTouchable(Touchable.enabled);
					}
					})));
		
		rightGroup.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeIn(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						rightGroup.setTouchable(Touchable.enabled);
					}
					})));
		
		Global.submitScore(score, 0);
		
		Global.incrementEvent(0, 1);
		Global.incrementEvent(11, cubesBroken);
		// Play time since initGame in whole seconds, rounded to nearest: 90.6 s reports 91.
		Global.incrementEvent(8, (int)(0.5 + (System.currentTimeMillis() - startMillis) / 1000.0));
		Global.incrementEvent(5, score);
		Global.unlockAchievement(0);
		Global.incrementAchievement(1, 1);
		Global.incrementAchievement(2, 1);
		Global.incrementAchievement(3, 1);
		
		// The thresholds stack: a score of 450 unlocks 12 and 13.
		if (score >= 300)
			Global.unlockAchievement(12);
		if (score >= 400)
			Global.unlockAchievement(13);
		if (score >= 500)
			Global.unlockAchievement(14);
		if (score >= 600)
			Global.unlockAchievement(15);
		
	}
	
	/**
	 * Called every frame from render. It returns until GameAssets.update() reports true, then
	 * builds the board once, guarded by needsInit.
	 */
	public void initGame() {
		if (!GameAssets.getInstance().update()) return;
		if (!needsInit) return;
	    needsInit = false;
		
	    int heightDp = Global.getScreenHeightDp();
	    
	    int bannerHeight = 0;
	    // Maps the screen height in dp to a banner height of 0, 32, 50 or 90 dp, then scales it to
	    // design units by designHeight / heightDp. buildBackground repeats the same steps to size
	    // the strip that covers the banner.
	    if (heightDp < 100) {
	    	bannerHeight = 0;
	    } else if (heightDp < 400) {
	    	bannerHeight = 32;
	    } else if (heightDp < 700) {
	    	bannerHeight = 50;
	    } else {
	    	bannerHeight = 90;
	    }
	    
		bannerHeight = (int)(bannerHeight * (ScreenSize.designHeight / heightDp));
		
		boardGroup = new Group();
		boardGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);
		// boardGroup is anchored at the top and squashed vertically by (designHeight -
		// bannerHeight) / designHeight, so the whole board fits above the banner strip.
		boardGroup.setScaleY((ScreenSize.designHeight - bannerHeight) / ScreenSize.designHeight);
		boardGroup.setSize(ScreenSize.designWidth, ScreenSize.designHeight - bannerHeight);
		// Set again after the size change, because the Align.top position depends on the height.
		boardGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);

		stage.addActor(boardGroup);
		
		GameAssets manager = GameAssets.getInstance();
		music = GameAssets.getInstance().get("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
		music.setLooping(true);
		music.setVolume(0.25f);
		// Music plays only while Global.active is set, the same flag playSound checks.
		if (Global.active) music.play();
		
		atlas = manager.get("image/GameAssets.txt", TextureAtlas.class);
		
		buildBackground();
		
		cubeGroup = new Group();
		boardGroup.addActor(cubeGroup);
		
		// Prefills rows 0 to 4 of every column with resting tiles placed directly on their
		// targets. Only vertical and leftward triples are checked, because the cells above and to
		// the right are not built yet.
		for (int x = 0; x < ColumnCount; x++) {
			columnCounts[x] = 5;
			for (int y = 0; y < 5; y++) {
				// Add
				int kind = random.nextInt(kindCount - 1) + 1;
				boolean probe = true;
				while (probe) {
					// Avoid 3 others in any direction.
					// Vertical.
					if (y >= 2) {
						if (cells[x][y - 1].kind == kind) {
							if (cells[x][y-2].kind == kind) {
								// bad guess
								kind = random.nextInt(kindCount - 1) + 1;
								continue;
							}  						
						}
					}
					
					//Left
					if (x >= 2) {
						if (cells[x-1][y].kind == kind) {
							if (cells[x-2][y].kind == kind) {
								// bad guess
								kind = random.nextInt(kindCount - 1) + 1;
								continue;
							}
						}
					}
					break;
				}
				cells[x][y] = new Tile(x, y, kind);
				cells[x][y].settled = false;
				cells[x][y].setPosition(boardX + CellWidth * x, CellHeight * y + 114.0f, Align.center);
				cubeGroup.addActor(cells[x][y]);
			}
		}
		
		// Full-screen overlay that blocks touches while it is enabled
		borderImage = new Image(atlas.findRegion("border"));
		borderImage.setPosition(0.0f, 0.0f, Align.bottomLeft);
		borderImage.setSize(ScreenSize.designWidth, ScreenSize.designHeight);
		boardGroup.addActor(borderImage);
		// It is enabled only while a tapped tile shrinks and after game over.
		borderImage.setTouchable(Touchable.disabled);

		{
			Group scoreGroup = new Group();
			scoreGroup.setPosition(ScreenSize.designWidth * 0.5f - 150, ScreenSize.designHeight - 105, Align.center);
			boardGroup.addActor(scoreGroup);
			
			Label.LabelStyle style = new Label.LabelStyle(Global.defaultFont, new Color(0.5f, 0.5f, 1.0f, 1f));
			scoreLabel = new Label("" + score, style);
			scoreLabel.setPosition(0.0f, 0.0f, Align.center);
			scoreGroup.addActor(scoreLabel);
		}
		{
			Group timeGroup = new Group();
			timeGroup.setPosition(ScreenSize.designWidth * 0.5f + 75, ScreenSize.designHeight - 105, Align.center);
			boardGroup.addActor(timeGroup);
		
			Label.LabelStyle style = new Label.LabelStyle(Global.defaultFont, new Color(1.0f, 1.0f, 0.5f, 1f));
			timeLabel = new Label("" + (int)timeLeft, style);
			timeLabel.setPosition(0.0f, 0.0f, Align.center);
			timeLabel.setFontScale(0.75f);
			timeGroup.addActor(timeLabel);
		}
		// Clearing paused here starts the clock and spawning; startMillis is the base for the play
		// time that gameOver reports.
		paused = false;
		startMillis = System.currentTimeMillis();
	}
	
	/**
	 * Layers the backdrop into boardGroup in draw order: sky, clouds, mountains, then grass.
	 * initGame adds the tiles on top afterwards.
	 */
	private void buildBackground() {

		GameAssets manager = GameAssets.getInstance();
		TextureAtlas backgroundAtlas = manager.get("image/Background.txt", TextureAtlas.class);
		// Sky
		{
			Image image = new Image(backgroundAtlas.findRegion("white"));
			image.setSize(ScreenSize.designWidth, 100.0f);
			image.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, Align.center);
			boardGroup.addActor(image);
			image.setColor(new Color(0.9019608f, 0.95686275f, 0.98039216f, 1.0f));
		}
		
		//Clouds
		{
			Image image = new Image(backgroundAtlas.findRegion("clouds2"));
			image.setScale(2.0f);
			image.setPosition(0.0f, ScreenSize.designHeight * 0.5f + 100, Align.left);
			boardGroup.addActor(image);
		}
		
		// Mountains
		{
			Image image = new Image(backgroundAtlas.findRegion("pointy_mountains"));
			image.setScale(2.0f);
			image.setPosition(0.0f, ScreenSize.designHeight * 0.5f + 0, Align.left);
			boardGroup.addActor(image);
			image.setColor(new Color(0.6f, 0.69019607843f, 0.54117647058f, 1.0f));
		}
		
		// Grass
		{
			// lower
			Image image = new Image(backgroundAtlas.findRegion("white"));
			image.setSize(ScreenSize.designWidth, 450.0f);
			image.setPosition(ScreenSize.designWidth * 0.5f, 0.0f, Align.bottom);
			boardGroup.addActor(image);
			image.setColor(new Color(0.60392156862f, 0.81176470588f, 0.57254901960f, 1.0f));
			
			image = new Image(backgroundAtlas.findRegion("hills2"));
			image.setScale(2.0f);
			image.setPosition(0.0f, ScreenSize.designHeight * 0.5f - 120, Align.left);
			boardGroup.addActor(image);
			image.setColor(new Color(0.72156862745f, 0.87450980392f, 0.59215686274f, 1.0f));
		}
		
		int heightDp = Global.getScreenHeightDp();		   
	    
	    int bannerHeight = 0;
	    if (heightDp < 100) {
	    	bannerHeight = 0;
	    } else if (heightDp < 400) {
	    	bannerHeight = 32;
	    } else if (heightDp < 700) {
	    	bannerHeight = 50;
	    } else {
	    	bannerHeight = 90;
	    }
	    
		bannerHeight = (int)(bannerHeight * (ScreenSize.designHeight / heightDp));
		
	    // The dark strip is added to the stage, not to boardGroup, so boardGroup's vertical scale
	    // does not shrink it, and it draws over the bottom bannerHeight units.
	    if (bannerHeight > 0) {
			Image obscureBanner = new Image(backgroundAtlas.findRegion("white"));
			obscureBanner.setColor(Color.DARK_GRAY);
			obscureBanner.setSize(ScreenSize.designWidth, bannerHeight);
			obscureBanner.setPosition(ScreenSize.designWidth * 0.5f, 0.0f, Align.bottom);
			stage.addActor(obscureBanner);
		}
	}
	
	/**
	 * show and resume clear paused and pause and hide set it; render checks it before any game
	 * update.
	 */
	@Override
	public void show() {
		paused = false;
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public void hide() {
		paused = true;
	}

	@Override
    public void resume()
    {
        super.resume();
		paused = false;
    }

	@Override
	public void loadAssets() {
		GameAssets manager = GameAssets.getInstance();
		manager.load("image/GameAssets.txt", TextureAtlas.class);
		manager.load("image/800x1200.png", Texture.class);
		manager.load("image/clock.png", Texture.class);
		
		manager.load("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
		manager.load("sound/click.wav", Sound.class);
		manager.load("sound/Powerup2.wav", Sound.class);
		manager.load("sound/Hit_Hurt.wav", Sound.class);
	}

	@Override
	public void onLeave() {
		// The stage was built with its own viewport and batch; disposing it releases them, so its
		// actors must not be drawn after leaving.
		stage.dispose();
	}

	@Override
	public InputProcessor getInputProcessor() {
		return inputMultiplexer;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	/**
	 * Returning false leaves the touch unclaimed, so the multiplexer passes it on to the stage and
	 * the tile listeners.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public void pinchStop() {
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyDown(int keyCode) {
		System.out.println("keyDown " + keyCode);
		switch (keyCode) {
		case Input.Keys.BACK:
			if (music != null) music.stop();
			BaseScreen newScreen = new StartScreen(game);
			newScreen.loadAssets();
			SlideTransition transition = SlideTransition.create(1.0f, 2, Interpolation.pow4Out);
			game.switchScreen(newScreen, transition, false);
			break;
		}
		return true;
	}

	@Override
	public boolean keyUp(int keyCode) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1,
			Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	/**
	 * The sound must already be loaded, which loadAssets() queues, and it is played only while
	 * Global.active is set.
	 */
	public void playSound(String sound) {
	   	Sound c = GameAssets.getInstance().get(sound);
	   	if (Global.active) c.play(1);
	}
	
	/**
	 * Only sets a flag; render runs markMatches once matchDelay has counted down.
	 */
	public void requestMatchCheck() {
		matchPending = true;
	}
	
	/**
	 * Flags every run of three or more equal kinds among resting, unmatched tiles, first down each
	 * column and then across each row, by disabling touch on the run. A final pass turns each
	 * untouchable tile still in cells into a matched one. Matched tiles stay on the board until
	 * destroyCubes removes them.
	 */
	public void markMatches() {
		for (int column = 0; column < ColumnCount; column++) {
			int lastKind = -1;
			int start = 0;
			int matchLength = 1;
			for (int row = 0; row < 8+1; row++) {
				// cells is indexed [column][row], so this first pass walks each column from bottom to
				// top over 9 rows, and the second pass walks each row across 6 columns.
				if (cells[column][row] != null && cells[column][row].kind == lastKind && cells[column][row].kind != -1 && !cells[column][row].settled && !cells[column][row].matched) {
					matchLength++;
					// A run that reaches the last row has no following cell to end it, so it is
					// flushed here. E.g. kinds 2,2,2 in rows 6 to 8 are flagged when row 8 is
					// read.
					if (row == 8 && matchLength >= 3) {
						for (int index = start; index < start + matchLength; index++) {
							cells[column][index].setTouchable(Touchable.disabled);
						}
					}
				} else {
					if (matchLength >= 3) {
						for (int index = start; index < start + matchLength; index++) {
							cells[column][index].setTouchable(Touchable.disabled);
						}
					}
					// Starts a new run at this row. An empty, moving or already matched cell gets
					// -1, which no cell can continue.
					lastKind = (cells[column][row] != null && !cells[column][row].settled && !cells[column][row].matched) ? cells[column][row].kind : -1;
					start = row;
					matchLength = 1;
				}
			}
		}
		for (int row = 0; row < 8+1; row++) {
			int lastKind = -1;
			int start = 0;
			int matchLength = 1;
			for (int column = 0; column < ColumnCount; column++) {
				if (cells[column][row] != null && cells[column][row].kind == lastKind && cells[column][row].kind != -1 && !cells[column][row].settled && !cells[column][row].matched) {
					matchLength++;
					if (column == ColumnCount - 1 && matchLength >= 3) {
						for (int index = start; index < start + matchLength; index++) {
							cells[index][row].setTouchable(Touchable.disabled);
						}
					}
				} else {
					if (matchLength >= 3) {
						for (int index = start; index < start + matchLength; index++) {
							cells[index][row].setTouchable(Touchable.disabled);
						}
					}
					lastKind = (cells[column][row] != null && !cells[column][row].settled && !cells[column][row].matched) ? cells[column][row].kind : -1;
					start = column;
					matchLength = 1;
				}
			}
		}
		
		for (int i = 0; i < ColumnCount; i++) {
			for (int j = 0; j < 8 + 1; j++) {
				// Disabled touch marks a run member; tapped tiles are also untouchable but have
				// already left cells.
				if (cells[i][j] != null && !cells[i][j].isTouchable() && !cells[i][j].matched) {
					// Child 0 is the animal image added in the Tile constructor; the red border is
					// added after it.
					cells[i][j].getChildren().items[0].setColor(0.5f, 0.5f, 0.5f, 0.5f);
					cells[i][j].matched = true;
					Image border = new Image(atlas.findRegion("border"));
					border.setSize(CellWidth, CellHeight);
					border.setPosition(0.0f, 0.0f, Align.center);
					
					border.setColor(Color.RED);
					cells[i][j].addActor(border);
					
					if (cells[i][j].kind >= 7) {
						// Kinds 7 and up pass a pair of indices to Global.incrementAchievement, e.g.
						// kind 9 gives 16 + 4 = 20 and 21.
						int offset = (cells[i][j].kind - 7) * 2;
						Global.incrementAchievement(16 + offset, 1);
						Global.incrementAchievement(16 + offset + 1, 1);
					}
				}
			}
		}
	}
	
	/**
	 * Removes every matched tile with a shrink, scoring 1 point each, and compacts each column
	 * downward. It then raises the difficulty from the new score and adds 3 s to the clock.
	 */
	public void destroyCubes() {
		
		System.out.println("destoryCubes()");
		playSound("sound/Powerup2.wav");
		
		for (int i = 0; i < ColumnCount; i++) {
			// missing counts the matched tiles found so far lower in the column; each survivor
			// above moves down by that many rows. E.g. matches at rows 1 to 3 move row 4 to row 1
			// and row 5 to row 2.
			int missing = 0;
			for (int j = 0; j < 8 + 1; j++) {
				if (cells[i][j] == null) {
					continue;
				}
				if (cells[i][j].matched) {
					score++;
					missing++;
					columnCounts[i]--;
					cells[i][j].addAction(
							Actions.sequence(
											Actions.scaleTo(0.0f, 0.0f, 0.25f, Interpolation.swingIn),
											Actions.removeActor()));
					cells[i][j] = null;
				} else if (missing > 0) {
					cells[i][j - missing] = cells[i][j];
					cells[i][j - missing].row -= missing;
					cells[i][j - missing].updateTargetY();
					// A resting tile that moved is set moving again with a 0.3 s delay, so
					// dropCubes carries it down to its new targetY.
					if (!cells[i][j - missing].settled) {
						cells[i][j - missing].settled = true;
						cells[i][j - missing].setFallDelay();
					}
					cells[i][j] = null;
				}
			}
		}
		scoreLabel.setText("" + score);
		scoreLabel.getParent().addAction(
				Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.125f),
					Actions.scaleTo(1.0f, 1.0f, 0.125f)
					));
		scoreLabel.setAlignment(Align.center);
		Global.sizeToText(scoreLabel);
		scoreLabel.setPosition(-90.0f, 0.0f, Align.center);
     
		// Difficulty steps up every 30 points. E.g. a score of 150 gives level 5: fallSpeed 108 *
		// 5.6 = 604.8, spawnInterval 0.5 - 0.06 = 0.44 s, and kindCount 7 (kinds 1 to 6).
		// kindCount reaches 10 (kinds 1 to 9) at level 10; fallSpeed hits its 8-cell cap and
		// spawnInterval its 0.2 s floor at level 25.
		int level = Math.max(score, 0) / 30;
		fallSpeed = CellHeight * Math.min(5.0f + 0.12f * level, 8.0f);
		spawnInterval = Math.max(0.5f - 0.012f * level, 0.2f);
		kindCount = 5 + level / 2;
		kindCount = (kindCount <= 10) ? kindCount : 10;
		
		int filled = 0;
		for (int i = 0; i < ColumnCount; i++) {
			if (cells[i][8] != null && !cells[i][8].settled) filled++;
		}
		if (filled < 8) {
			// Flashes the clock green and pulses its group to show the time bonus added below.
			timeLabel.addAction(
				Actions.sequence(
					Actions.color(Color.GREEN, 0.125f),
					Actions.color(Color.WHITE, 0.125f)));
			timeLabel.getParent().addAction(
					Actions.sequence(
						Actions.scaleTo(1.05f, 1.05f, 0.125f),
						Actions.scaleTo(1.0f, 1.0f, 0.125f)
						));
		}
		// Each clear adds 3 s, capped at 90, so the starting 90.75 is never reached again.
		timeLeft += 3.0f;
		timeLeft = (timeLeft > 90f) ? 90f : timeLeft;
	}
}
