/*
 * Runs one round of a falling-block matching game on a scene2d stage: each frame spawns a cube
 * into a weighted-random column, moves falling cubes toward their slots and, after a short delay,
 * runs a three-in-a-row check. The grid cubes[column][row] (6 by 9) and columnCounts are the
 * shared state, and every path that adds, removes or shifts a cube must keep both in step with
 * each cube's own row and landY. Tapping a resting cube removes it and lets the cubes above drop
 * one slot. Runs found by checkMatch are only marked; removeMatched takes them out, raising score
 * and difficulty, and only from a delayed task started once all 54 slots are full. startGame
 * builds the scene once assets finish loading, so fields such as root, atlas and cubeGroup stay
 * null until then.
 */
package app.screen;

import bck.screen.BaseScreen;
import bck.screen.ScreenTransitionManager;
import bck.screen.ScreenTransitions.SliceTransition;
import bck.screen.ScreenTransitions.SlideTransition;

import app.core.GameAssets;
import app.core.Global;
import app.core.ScreenSize;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Random;

/**
 * Acts as both gesture listener and input processor; each callback from those interfaces here
 * either returns false or does nothing, except keyDown, which returns true.
 */
public class GameScreen extends BaseScreen implements GestureDetector.GestureListener, InputProcessor {
	/** 游戏根节点（所有游戏内容元素的父容器） */
	private Group root;
	/** 游戏图集资源，包含所有UI图块和精灵元素 */
	private TextureAtlas atlas;
	/** 背景音乐，游戏进行时循环播放 */
	private Music music;
	/** 分数显示标签，实时更新当前分数 */
	private Label scoreLabel;
	/** 方块容器组，用于管理所有方块Actor */
	private Group cubeGroup;

	/** 当前分数 */
	private int score = 0;
	/** 是否尚未初始化游戏场景（资源加载完成并初始化后置为false） */
	private boolean needsInit = true;
	/** 随机数发生器，用于生成动物类型、掉落列等随机决策 */
	private Random random = new Random();
	/** 累计运行时间 */
	private float elapsedTime = 0.0f;
	/** 下次生成方块的时间点 */
	private float nextSpawnAt = 1.0f;
	/** 游戏场景的动物名称类型（10种） */
	private String[] animalNames = { "elephant", "parrot", "giraffe", "hippo", "snake", "penguin", "pig", "monkey", "panda", "rabbit" };
	/** 方块下落速度（像素/秒），随难度递增 */
	private float fallSpeed = 120.0f * 4.5f;
	/** 基础生成间隔增量，随难度递增时减少间隔 */
	private float spawnInterval = 0.5f;
	/** 存储所有方块的二维网格 [列][行] */
	private Cube[][] cubes = new Cube[6][9];
	/** 当前列的占用数量 [列索引] */
	private int[] columnCounts = new int[6];
	/** 当前可生成的动物类型上限，随分数增加逐步解锁（最大10） */
	private int typeCount = 5;
	/** 边框图片，点击动画期间用于拦截输入 */
	private Image borderImage;
	/** 是否计划执行延迟消除操作 */
	private boolean removeScheduled = false;
	/** 是否计划执行延迟三消检查操作 */
	private boolean checkPending = false;
	/** 游戏结束标志 */
	private boolean gameOver = false;
	/** 三消检查的延迟时间 */
	private float checkTimer = 2.0f * 0.0625f;
	/** 方块落地音效的播放间隔计时器 */
	private float soundTimer = 0.05f;
	/** 记录游戏开始的时间戳（毫秒） */
	private long startTime = 0;
	/** 累计点击次数 */
	private int clickCount = 0;

	/** 计算游戏主区域的起始X位置：居中对齐 + 边界缩进 */
	private static final float boardX = (ScreenSize.designWidth - 6 * 120) * 0.5f + 60;

	/** 舞台，负责渲染和分发输入事件 */
	private Stage stage;
	/** 输入多路复用器，组合手势检测和舞台输入 */
	private InputMultiplexer inputMux;

	/**
	 * Builds only the stage and the input chain; scene content waits for startGame, after
	 * loadAssets has queued the files.
	 */
	public GameScreen(ScreenTransitionManager game) {
		super(game);

		// The stage is an anonymous subclass so that BACK or ESCAPE, delivered through the stage,
		// leave for the start screen.
		stage = new Stage(new StretchViewport(ScreenSize.designWidth, ScreenSize.designHeight)) {
			@Override
			public boolean keyDown(int keyCode) {
				// 返回键或ESC键回到开始界面
				if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
					// music stays null until startGame has run, hence the guard.
					if (music != null) music.stop();
					BaseScreen nextScreen = new StartScreen(game);
					// The next screen queues its assets before the switch, the same order used at
					// each screen change in this class.
					nextScreen.loadAssets();
					SlideTransition slide = SlideTransition.create(1f, 2, Interpolation.pow4Out);
					game.switchScreen(nextScreen, slide, false);
				}
				// The key is still passed to the stage's own handling after the switch has
				// started.
				return super.keyDown(keyCode);
			}
		};

		inputMux = new InputMultiplexer();
		// The gesture detector comes before the stage; since the gesture callbacks here return
		// false, touches go on to the stage and its actors.
		inputMux.addProcessor(new GestureDetector(this));
		inputMux.addProcessor(stage);
		// Asks the platform to deliver the Android back key to the app instead of closing it.
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Only queues loading; the assets are fetched in startGame after GameAssets.update() reports
	 * completion.
	 */
	@Override
	public void loadAssets() {
		GameAssets assets = GameAssets.getInstance();
		// 加载本界面所需资源
		assets.load("image/GameAssets.txt", TextureAtlas.class);
		assets.load("image/800x1200.png", Texture.class);
		assets.load("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
		assets.load("sound/click.wav", Sound.class);
		assets.load("sound/Powerup2.wav", Sound.class);
		assets.load("sound/Hit_Hurt.wav", Sound.class);
	}

	/**
	 * Each frame keeps a fixed order: spawn, move cubes, count down a pending match check, finish
	 * setup if loading has just completed, then clear and draw.
	 */
	@Override
	public void render(float delta) {
		// Spawns come every spawnInterval seconds, at most one per frame.
		elapsedTime += delta;
		if (!gameOver && elapsedTime > nextSpawnAt) {
			// nextSpawnAt moves on by the interval instead of jumping to the current time, so
			// missed spawns are caught up one per frame. Example: a frame reaching 2.6 s with
			// nextSpawnAt at 1.0 spawns on that frame and on the next three, leaving nextSpawnAt
			// at 3.0.
			nextSpawnAt += spawnInterval;
			spawnCube();
		}
		updateCubes(delta);

		// Landings only set checkPending and do not restart the timer, so every landing inside one
		// 0.125 s window shares a single checkMatch call.
		if (checkPending) {
			checkTimer -= delta;
			if (checkTimer <= 0) {
				// The timer is rearmed to 0.125 s before the flag is cleared, ready for the next
				// landing.
				checkTimer = 2.0f * 0.0625f;
				checkMatch();
				checkPending = false;
			}
		}

		// Runs every frame; after the first successful run needsInit makes it do nothing beyond
		// polling GameAssets.update().
		startGame();

		Gdx.gl.glClearColor(0.85f, 0.9f, 1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		stage.act();
		stage.draw();
	}

	/** 更新方块下落，计算落地，避免穿透 */
	private void updateCubes(float delta) {
		// hasLanding gathers landings across the whole grid, so the impact sound plays at most
		// once per frame.
		boolean hasLanding = false;
		for (int col = 0; col < 6; col++) {
			for (int row = 0; row < 9; row++) {
				Cube cube = cubes[col][row];
				// Here settled true marks a cube that is still waiting or falling; resting cubes
				// have settled false and are skipped.
				if (cube != null && cube.settled) {
					// dropDelay is used up first; in the frame where it runs out, only the
					// leftover part of delta moves the cube. Example: delay 0.01 with delta 0.016
					// falls for 0.006 s, about 3.2 px at 540 px/s.
					if (cube.dropDelay > delta) {
						cube.dropDelay -= delta;
					} else {
						float fallTime = delta - cube.dropDelay;
						cube.dropDelay = 0;
						// Cube never sets a size of its own, so its centre equals its position,
						// and getY(Align.center) can be compared directly with landY and passed to
						// setY.
						float prevY = cube.getY(Align.center);
						float targetY = prevY - fallSpeed * fallTime;
						// A falling cube is held 103 px (108 minus a 5 px overlap) above the
						// centre of the cube below, so a faster cube cannot pass through one that
						// is still falling; with no cube below, the limit is -50.
						float minY = (row > 0 && cubes[col][row - 1] != null) ? (cubes[col][row - 1].getY(Align.center) + 108 - 5) : -50;
						float landY = cubes[col][row].landY;
						// Landing is tested before the clamp. Example: row 2 lands at 2 * 108 +
						// 114 = 330; a cube at 335 moving 9 px in a frame computes 326, is set to
						// exactly 330 and becomes resting.
						if (targetY <= landY) {
							cubes[col][row].settled = false;
							cubes[col][row].resetDropDelay();
							cubes[col][row].setY(landY);
							// Each landing requests a match check through the delayed flag instead
							// of checking at once.
							scheduleCheck();
							hasLanding = true;
						} else if (targetY < minY) {
							cubes[col][row].setY(minY);
						} else {
							cubes[col][row].setY(targetY);
						}
					}
				}
			}
		}
		// soundTimer runs down every frame, landing or not, so the first landing after a quiet
		// spell is heard at once and any further landing within 0.05 s is silent.
		soundTimer -= delta;
		if (hasLanding && soundTimer <= 0) {
			playSound("sound/Hit_Hurt.wav");
			soundTimer = 0.05f;
		}
	}

	/** 按各列空位数加权随机选择一列，若所有列已满返回-1 */
	public int pickColumn() {
		// 统计每列的空位数量
		int[] weights = new int[6];
		// Each weight is the column's free slots (9 minus columnCounts), so emptier columns are
		// chosen more often and a full column never is.
		int total = 0;
		for (int col = 0; col < 6; col++) {
			weights[col] = 9 - columnCounts[col]; // 空位越多权重越高
			total += weights[col];
		}
		if (total == 0)
			return -1; // 无空列
		// 按权重随机选择列
		int r = random.nextInt(total);
		int acc = 0;
		for (int col = 0; col < 6; col++) {
			// r falls into the slice [acc, acc + weight) of exactly one column. Example: counts
			// {5,5,5,5,5,9} give weights 4,4,4,4,4,0 and total 20; r = 13 passes columns 0 to 2 (0
			// to 11) and lands in column 3's slice 12 to 15.
			if (r >= acc && r < acc + weights[col]) {
				return col;
			}
			acc += weights[col];
		}
		return -1;
	}

	/** 生成随机方块 */
	public void spawnCube() {
		// 随机列，保证不越界
		int col = pickColumn();
		// col is -1 only when every column holds 9 cubes.
		if (col >= 0) {
			// The new cube takes the next free row of its column and falls from the spawn height
			// to that row's landY.
			int row = columnCounts[col];

			// 避免生成3连同类型
			int type = random.nextInt(typeCount - 1) + 1;
			// Kinds are drawn from 1 to typeCount - 1; the loop redraws until the kind would not
			// complete three in a row with cubes already assigned below it or beside it in the
			// target row, whether those are still falling or resting.
			while (true) {
				// 纵向3连
				if (row >= 2 && cubes[col][row - 1] != null && cubes[col][row - 1].kind == type && cubes[col][row - 2] != null && cubes[col][row - 2].kind == type) {
					type = random.nextInt(typeCount - 1) + 1;
					continue;
				}
				// 横向3连（左右各1个）
				if (col >= 1 && col <= 4 && cubes[col - 1][row] != null && cubes[col - 1][row].kind == type && cubes[col + 1][row] != null && cubes[col + 1][row].kind == type) {
					type = random.nextInt(typeCount - 1) + 1;
					continue;
				}
				// 横向3连（往左两个）
				if (col >= 2 && cubes[col - 1][row] != null && cubes[col - 1][row].kind == type && cubes[col - 2][row] != null && cubes[col - 2][row].kind == type) {
					type = random.nextInt(typeCount - 1) + 1;
					continue;
				}
				// 横向3连（往右两个）
				if (col <= 3 && cubes[col + 1][row] != null && cubes[col + 1][row].kind == type && cubes[col + 2][row] != null && cubes[col + 2][row].kind == type) {
					type = random.nextInt(typeCount - 1) + 1;
					continue;
				}
				break;
			}

			cubes[col][row] = new Cube(col, row, type);
			// The cube starts at y 1302 and falls because a new Cube has settled true and a 0.25 s
			// dropDelay.
			cubes[col][row].setPosition(boardX + col * 120, 1302, Align.center);
			cubeGroup.addActor(cubes[col][row]);
			// columnCounts rises at spawn, not at landing, so a falling cube already holds its
			// slot for pickColumn.
			columnCounts[col]++;
		} else {
			// 统计顶行已落定的列数
			int stoppedCount = 0;
			// Only top-row cubes that have come to rest (settled false) are counted; top-row cubes
			// still falling are not.
			for (int c = 0; c < 6; c++) {
				if (cubes[c][8] != null && !cubes[c][8].settled) {
					stoppedCount++;
				}
			}
			// removeScheduled allows one pending task at a time while each later spawn attempt
			// keeps finding the board full.
			if (!removeScheduled && stoppedCount >= 4) {
				removeScheduled = true;
				// This delayed task is the only caller of removeMatched, so runs marked by
				// checkMatch stay on the board, greyed and outlined, until the grid fills up.
				Timer.schedule(new Timer.Task() {

					@Override
					public void run() {
						// checkMatch runs first so that runs formed since the last landing check
						// are marked too.
						checkMatch();
						removeMatched();
						removeScheduled = false;
						// 消除后仍无空列且顶行大多已落定则判定游戏结束
						int stoppedCount = 0;
						for (int col = 0; col < 6; col++) {
							if (cubes[col][8] != null && !cubes[col][8].settled) {
								stoppedCount++;
							}
						}
						if (pickColumn() < 0 && stoppedCount >= 4) {
							gameOver();
						}
					}
				}, 0.5f);
			}
		}
	}

	/** 游戏结束：显示结束界面和按钮，并提交统计数据 */
	public void gameOver() {
		// borderImage now catches touches over the board; the two buttons are added to root after
		// it and so lie above it.
		borderImage.setTouchable(Touchable.enabled);
		System.out.println("gameover()");
		gameOver = true;

		// Each cube's children, its animal image and any match border, fade to half-transparent
		// grey over 0.125 s.
		Color color = new Color(.5f, .5f, .5f, .5f);
		for (int col = 0; col < 6; col++) {
			for (int row = 0; row < 9; row++) {
				if (cubes[col][row] != null) {
					for (Actor img : cubes[col][row].getChildren()) {
						img.addAction(Actions.color(color, 2 * 0.0625f));
					}
				}
			}
		}

		Label.LabelStyle lbStyle = new Label.LabelStyle(Global.defaultFont, new Color(1f, 0.25f, 0.25f, 1f));
		Label lb = new Label("Game Over", lbStyle);
		lb.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight + 120, Align.center);
		lb.setAlignment(Align.center);
		Global.sizeToText(lb);

		// Placed again after sizeToText so the centre alignment uses the label's final size, 120
		// px above designHeight.
		lb.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight + 120, Align.center);
		root.addActor(lb);

		// Drops to the screen centre with a bounce over 1.75 s; the trailing run action does
		// nothing.
		lb.addAction(Actions.sequence(Actions.moveToAligned(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f - 0, Align.center, 2 * 0.875f, Interpolation.bounceOut), Actions.run(new Runnable() {
			@Override
			public void run() {
			}
		})));

		Color modColor = new Color(72f / 255f, 113f / 255f, 149f / 255f, 1);
		Group grpL = new Group();
		// Home button on the left and replay on the right, each 120 px from the centre and 150 px
		// below it; their images are centred on the group origin.
		grpL.setPosition(ScreenSize.designWidth * 0.5f - 160 + 40, ScreenSize.designHeight * 0.5f - 150, Align.center);
		root.addActor(grpL);

		Image imgL = new Image(new NinePatch(atlas.findRegion("grey_button02")));
		imgL.setSize(180, 100);
		imgL.setPosition(0, 0, Align.center);
		grpL.addActor(imgL);

		Image iconL = new Image(atlas.findRegion("home"));
		iconL.setSize(75, 75);
		iconL.setColor(modColor);
		iconL.setPosition(0, 0, Align.center);
		grpL.addActor(iconL);

		Group grpR = new Group();
		grpR.setPosition(ScreenSize.designWidth * 0.5f + 160 - 40, ScreenSize.designHeight * 0.5f - 150, Align.center);
		root.addActor(grpR);

		Image imgR = new Image(new NinePatch(atlas.findRegion("grey_button02")));
		imgR.setSize(180, 100);
		imgR.setPosition(0, 0, Align.center);
		grpR.addActor(imgR);

		Image iconR = new Image(atlas.findRegion("return"));
		iconR.setSize(75, 75);
		iconR.setColor(modColor);
		iconR.setPosition(0, 0, Align.center);
		grpR.addActor(iconR);

		grpL.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				grpL.setScale(0.95f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				grpL.setScale(1.0f);
				// Touch and listener are taken away first so a second tap cannot start another
				// screen switch.
				grpL.setTouchable(Touchable.disabled);
				grpL.removeListener(this);
				playSound("sound/click.wav");

				if (Global.active) {
					music.stop();
				}
				BaseScreen nextScreen = new StartScreen(game);
				nextScreen.loadAssets();
				SlideTransition slide = SlideTransition.create(1f, 2, Interpolation.pow4Out);
				game.switchScreen(nextScreen, slide, false);
			}
		});

		// Replay builds a fresh GameScreen, so nothing from this round carries over.
		grpR.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				grpR.setScale(0.95f);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Global.incrementEvent(4, 1);
				grpR.setScale(1.0f);
				grpR.setTouchable(Touchable.disabled);
				grpR.removeListener(this);
				playSound("sound/click.wav");

				if (Global.active) {
					music.stop();
				}

				SliceTransition slice = SliceTransition.create(3f * 0.25f, 4, 8, Interpolation.sine);
				BaseScreen nextScreen = new GameScreen(game);
				nextScreen.loadAssets();
				game.switchScreen(nextScreen, slice, false);
			}
		});

		// Both buttons stay untouchable and transparent until a 1.5 s delay and a 0.5 s fade have
		// passed, just after the title stops bouncing.
		grpL.setTouchable(Touchable.disabled);
		grpR.setTouchable(Touchable.disabled);

		grpL.setColor(1f, 1f, 1f, 0f);
		grpR.setColor(1f, 1f, 1f, 0f);
		grpL.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeIn(1f * 0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				grpL.setTouchable(Touchable.enabled);
			}
		})));
		grpR.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeIn(1f * 0.5f), Actions.run(new Runnable() {

			@Override
			public void run() {
				grpR.setTouchable(Touchable.enabled);
			}
		})));

		Global.submitScore(score, 2);
		Global.incrementEvent(2, 1);
		Global.incrementEvent(13, clickCount);
		// Play time in whole seconds, rounded to nearest: 61400 ms gives 61.9, truncated to 61,
		// while 61600 ms gives 62.1 and so 62.
		Global.incrementEvent(9, (int) ((System.currentTimeMillis() - startTime) / 1000.0 + .5));
		Global.incrementEvent(7, score);

		Global.unlockAchievement(8);
		Global.incrementAchievement(9, 1);
		Global.incrementAchievement(10, 1);
		Global.incrementAchievement(11, 1);
		// The thresholds are checked one by one, so a score of 450 passes both of the first two.
		if (score >= 300) {
			Global.unlockAchievement(12);
		}
		if (score >= 400) {
			Global.unlockAchievement(13);
		}
		if (score >= 500) {
			Global.unlockAchievement(14);
		}
		if (score >= 600) {
			Global.unlockAchievement(15);
		}

	}

	/** 资源加载完成后初始化游戏场景（仅执行一次） */
	public void startGame() {
		// update() is evaluated first on every frame, so loading advances even before needsInit is
		// tested; the body runs once, on the first frame the loading is complete.
		if (GameAssets.getInstance().update() && needsInit) {
			needsInit = false;
			// 底部预留区域高度（按屏幕高度分档）
			int h = Global.getScreenHeightDp();
			// The bottom strip height comes from tiers of the screen height in dp (below 100:
			// none, below 400: 32, below 700: 50, else 90), multiplied by designHeight divided by
			// h to reach design units.
			int barHeight = (int) ((h < 100 ? 0 : h < 400 ? 32 : h < 700 ? 50 : 90) * (ScreenSize.designHeight / h));
			root = new Group();
			root.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);
			// root is squeezed vertically so the whole design height fits above the strip, while
			// its children keep using full design coordinates.
			root.setScaleY((ScreenSize.designHeight - barHeight) / ScreenSize.designHeight);
			root.setSize(ScreenSize.designWidth, ScreenSize.designHeight - barHeight);
			// Placed a second time with the new size so the top-aligned position uses the real
			// height instead of the zero height of the first call.
			root.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight, Align.top);
			stage.addActor(root);

			music = GameAssets.getInstance().get("sound/000005-05-shiny-trinkets-140bpm.mp3", Music.class);
			music.setLooping(true);
			music.setVolume(0.25f);

			// Music starts only when Global.active is set, the same flag that gates each sound in
			// playSound.
			if (Global.active) {
				music.play();
			}

			atlas = GameAssets.getInstance().get("image/GameAssets.txt", TextureAtlas.class);

			Image bg = new Image(GameAssets.getInstance().get("image/800x1200.png", Texture.class));
			bg.setBounds(0, 0, ScreenSize.designWidth, ScreenSize.designHeight);
			bg.setColor(1f, 1f, 1f, 0.5f);

			// Has to run after root exists, since its layers go onto root, and before cubeGroup is
			// added, so the cubes draw over the background.
			buildBackground();

			cubeGroup = new Group();
			root.addActor(cubeGroup);

			for (int col = 0; col < 6; col++) {
				// The starting board fills rows 0 to 4 of each column with cubes resting (settled
				// false) right at their landY, so they can be tapped at once.
				columnCounts[col] = 5;
				for (int row = 0; row < 5; row++) {
					int type = random.nextInt(typeCount - 1) + 1;
					// Columns are filled left to right and bottom up, so only cubes below and to
					// the left exist yet, which is why only those two three-in-a-row checks are
					// made.
					while (true) {
						// 纵向3连检查
						if (row >= 2 && cubes[col][row - 1] != null && cubes[col][row - 1].kind == type && cubes[col][row - 2] != null && cubes[col][row - 2].kind == type) {
							type = random.nextInt(typeCount - 1) + 1;
							continue;
						}
						// 横向3连检查：往左两个是否同类型
						if (col >= 2 && cubes[col - 1][row] != null && cubes[col - 1][row].kind == type && cubes[col - 2][row] != null && cubes[col - 2][row].kind == type) {
							type = random.nextInt(typeCount - 1) + 1;
							continue;
						}
						break;
					}
					cubes[col][row] = new Cube(col, row, type);
					cubes[col][row].settled = false;
					cubes[col][row].setPosition(boardX + col * 120, row * 108 + 114, Align.center);
					cubeGroup.addActor(cubes[col][row]);
				}
			}

			// Added after cubeGroup so it draws on top and, when touchable, takes touches before
			// any cube does.
			borderImage = new Image(atlas.findRegion("border"));
			borderImage.setPosition(0, 0, Align.bottomLeft);
			borderImage.setSize(ScreenSize.designWidth, ScreenSize.designHeight);
			root.addActor(borderImage);
			borderImage.setTouchable(Touchable.disabled);

			// The label sits in its own group so removeMatched can pulse the group's scale around
			// its centre.
			Group scoreGroup = new Group();
			scoreGroup.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight - 105, Align.center);
			root.addActor(scoreGroup);

			Label.LabelStyle style = new Label.LabelStyle(Global.defaultFont, new Color(.5f, .5f, 1f, 1f));
			scoreLabel = new Label(score + "", style);
			scoreLabel.setPosition(0, 0, Align.center);
			scoreGroup.addActor(scoreLabel);

			// Start of the play time reported in gameOver.
			startTime = System.currentTimeMillis();
		}

	}

	/**
	 * Layers go onto root in drawing order, back to front: sky strip, clouds, mountains, grass and
	 * hills.
	 */
	private void buildBackground() {
		// This atlas is not queued in loadAssets(), so it has to be needsInit already when this runs.
		TextureAtlas backgroundAtlas = GameAssets.getInstance().get("image/Background.txt", TextureAtlas.class);

		Image sky = new Image(backgroundAtlas.findRegion("white"));
		sky.setSize(ScreenSize.designWidth, 100);
		sky.setPosition(ScreenSize.designWidth * 0.5f, ScreenSize.designHeight * 0.5f, Align.center);
		root.addActor(sky);
		Color modColor = new Color(230f / 255f, 244f / 255f, 250f / 255f, 1);
		sky.setColor(modColor);

		Image clouds = new Image(backgroundAtlas.findRegion("clouds2"));
		clouds.setScale(2.0f);
		clouds.setPosition(0, ScreenSize.designHeight * 0.5f + 100, Align.left);
		root.addActor(clouds);

		Image mountains = new Image(backgroundAtlas.findRegion("pointy_mountains"));
		mountains.setScale(2.0f);
		mountains.setPosition(0, ScreenSize.designHeight * 0.5f + 0, Align.left);
		root.addActor(mountains);
		modColor = new Color(153f / 255f, 176f / 255f, 138f / 255f, 1);
		mountains.setColor(modColor);

		Image grass = new Image(backgroundAtlas.findRegion("white"));
		grass.setSize(ScreenSize.designWidth, 450);
		grass.setPosition(ScreenSize.designWidth * 0.5f, 0, Align.bottom);
		root.addActor(grass);
		grass.setColor(new Color(154f / 255f, 207f / 255f, 146f / 255f, 1));

		Image hills = new Image(backgroundAtlas.findRegion("hills2"));
		hills.setScale(2.0f);
		hills.setPosition(0, ScreenSize.designHeight * 0.5f - 120, Align.left);
		root.addActor(hills);
		hills.setColor(new Color(184f / 255f, 223f / 255f, 151f / 255f, 1));

		int h = Global.getScreenHeightDp();
		// Same tiered strip height as in startGame.
		int barHeight = (int) ((h < 100 ? 0 : h < 400 ? 32 : h < 700 ? 50 : 90) * (ScreenSize.designHeight / h));
		if (barHeight > 0) {
			Image obscureBanner = new Image(backgroundAtlas.findRegion("white"));
			obscureBanner.setColor(Color.DARK_GRAY);
			obscureBanner.setSize(ScreenSize.designWidth, barHeight);
			obscureBanner.setPosition(ScreenSize.designWidth * 0.5f, 0, Align.bottom);
			// Added to the stage instead of root, so root's vertical squeeze does not apply and
			// the dark strip exactly covers the reserved bottom area.
			stage.addActor(obscureBanner);
		}

	}

	/** 标记在短暂延迟后执行三消检查 */
	public void scheduleCheck() {
		// Only raises the flag; render performs the check when checkTimer runs out.
		checkPending = true;
	}

	/** 检查并标记三连及以上的方块 */
	public void checkMatch() {
		// Marking takes two steps: runs of three or more first make their cubes untouchable, then
		// a final pass turns each untouchable, unmatched cube in the grid into a matched one.
		System.out.println("checkMatch()");
		// 检查每列纵向是否匹配
		for (int col = 0; col < 6; col++) {
			// count starts at 1 for the cell at start; only resting (settled false), unmatched
			// cubes extend a run, and a gap, a falling cube or a matched cube ends it.
			int lastType = -1, start = 0, count = 1;
			for (int row = 0; row < 9; row++) {
				if (cubes[col][row] != null && cubes[col][row].kind == lastType && cubes[col][row].kind != -1 && !cubes[col][row].settled && !cubes[col][row].matched) {
					count++;
					// A run reaching the top row has no later cell to end it, so it is flagged
					// here.
					if (row == 8 && count >= 3) {
						for (int idx = start; idx < start + count; idx++) {
							cubes[col][idx].setTouchable(Touchable.disabled);
						}
					}
				} else {
					// Example: resting kinds 2,3,3,3,1 in rows 0 to 4 leave start 1 and count 3
					// when row 4 breaks the run, so rows 1 to 3 are flagged.
					if (count >= 3) {
						for (int idx = start; idx < start + count; idx++) {
							cubes[col][idx].setTouchable(Touchable.disabled);
						}
					}
					// The cell that broke the run starts a new one, or gets -1 when it cannot take
					// part.
					lastType = (cubes[col][row] != null && !cubes[col][row].settled && !cubes[col][row].matched) ? cubes[col][row].kind : -1;
					start = row;
					count = 1;
				}
			}
		}
		// 检查每行横向是否匹配
		for (int row = 0; row < 9; row++) {
			// Same scan along each row across the six columns.
			int lastType = -1, start = 0, count = 1;
			for (int col = 0; col < 6; col++) {
				if (cubes[col][row] != null && cubes[col][row].kind == lastType && cubes[col][row].kind != -1 && !cubes[col][row].settled && !cubes[col][row].matched) {
					count++;
					if (col == 5 && count >= 3) {
						for (int idx = start; idx < start + count; idx++) {
							cubes[idx][row].setTouchable(Touchable.disabled);
						}
					}
				} else {
					if (count >= 3) {
						for (int idx = start; idx < start + count; idx++) {
							cubes[idx][row].setTouchable(Touchable.disabled);
						}
					}
					lastType = (cubes[col][row] != null && !cubes[col][row].settled && !cubes[col][row].matched) ? cubes[col][row].kind : -1;
					start = col;
					count = 1;
				}
			}
		}

		// 将被禁用触摸的方块标记为已匹配
		for (int col = 0; col < 6; col++) {
			for (int row = 0; row < 9; row++) {
				// Tapped cubes are also made untouchable, but they have already left the grid, so
				// only cubes flagged above reach this pass.
				if (cubes[col][row] != null && !cubes[col][row].isTouchable() && !cubes[col][row].matched) {
					// Child 0 is the animal image added first in the Cube constructor; a red
					// border is laid over it to show the pending match.
					cubes[col][row].getChildren().items[0].setColor(.5f, .5f, .5f, 0.5f);
					cubes[col][row].matched = true;

					Image imgBorder = new Image(atlas.findRegion("border"));
					imgBorder.setSize(120, 108);
					imgBorder.setPosition(0, 0, Align.center);
					imgBorder.setColor(Color.RED);
					cubes[col][row].addActor(imgBorder);

					if (cubes[col][row].kind >= 7) {
						// Kinds 7, 8 and 9 map to the pairs 16/17, 18/19 and 20/21, with one
						// increment per matched cube.
						int offset = (cubes[col][row].kind - 7) * 2;
						Global.incrementAchievement(16 + offset, 1);
						Global.incrementAchievement(17 + offset, 1);
					}
				}
			}
		}
	}

	/** 删除已匹配的方块，上方方块下落补位 */
	public void removeMatched() {
		System.out.println("destoryCubes()");
		playSound("sound/Powerup2.wav");

		// Each column is compacted in one bottom-up pass: shift counts the matched cubes seen so
		// far, and each surviving cube above them moves down that many rows.
		for (int col = 0; col < 6; col++) {
			// Example: cubes in rows 0 to 4 with rows 1 and 2 matched keep row 0, move row 3 to 1
			// and row 4 to 2, empty rows 3 and 4, add 2 to score and take 2 from columnCounts.
			int shift = 0;
			for (int row = 0; row < 9; row++) {
				if (cubes[col][row] != null) {
					if (cubes[col][row].matched) {
						score++;
						shift++;
						columnCounts[col]--;

						// The actor shrinks and removes itself, while the array slot is cleared at
						// once so the grid no longer holds it.
						cubes[col][row].addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.25f, Interpolation.swingIn), Actions.removeActor()));
						cubes[col][row] = null;
					} else if (shift > 0) {
						cubes[col][row - shift] = cubes[col][row];
						cubes[col][row - shift].row -= shift;
						cubes[col][row - shift].updateLandY();
						// A resting cube starts falling again after a 0.3 s delay; a cube already
						// falling only gets its new landY.
						if (!cubes[col][row - shift].settled) {
							cubes[col][row - shift].settled = true;
							cubes[col][row - shift].resetDropDelay();
						}
						cubes[col][row] = null;
					}
				}
			}
		}

		scoreLabel.setText("" + score);
		// Pulses the score group up to 1.2 and back over 0.25 s.
		scoreLabel.getParent().addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 2 * 0.0625f), Actions.scaleTo(1f, 1f, 2 * 0.0625f)));

		scoreLabel.setAlignment(Align.center);
		Global.sizeToText(scoreLabel);
		scoreLabel.setPosition(0, 0, Align.center);

		// 速度：難度
		int diff = score / 30;
		// Difficulty steps every 30 points, as diff = score / 30 by integer division. Speed runs
		// from 5 to 8 rows of 108 px per second: 540 px/s at the start, score 90 (diff 3) gives
		// 5.36 * 108, about 579 px/s, and the 864 px/s cap arrives at diff 25, score 750, where
		// the spawn interval also reaches its 0.2 s floor.
		fallSpeed = Math.min(0.12f * diff + 5.0f, 8.0f) * 108.0f;
		// 生成間隔
		spawnInterval = Math.max(0.5f - diff * 0.012f, 0.2f);

		// 解鎖更多種類：難度
		typeCount = diff / 2 + 5;

		// typeCount grows by one every two steps up to 10, reached at score 300; score 60 (diff 2,
		// typeCount 6) draws kinds 1 to 5. These values change only here, so tapping cubes away
		// does not raise the difficulty.
		typeCount = typeCount <= 10 ? typeCount : 10;

	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void onLeave() {
		// Only the stage is disposed; the assets loaded through GameAssets are not unloaded here.
		stage.dispose();
	}

	/**
	 * Returns the chain built in the constructor, gesture detector first and stage second.
	 */
	@Override
	public InputProcessor getInputProcessor() {
		return inputMux;
	}

	/**
	 * Every key is consumed by returning true; only BACK leads to the start screen.
	 */
	@Override
	public boolean keyDown(int keycode) {
		System.out.println("keyDown " + keycode);
		// 返回键回到开始界面
		if (keycode == Input.Keys.BACK) {
			if (music != null) music.stop();
			BaseScreen nextScreen = new StartScreen(game);
			nextScreen.loadAssets();
			SlideTransition slide = SlideTransition.create(1f, 2, Interpolation.pow4Out);
			game.switchScreen(nextScreen, slide, false);
		}
		return true;
	}

	/**
	 * The sound is fetched even when Global.active is off, so the path has to be one queued in
	 * loadAssets.
	 */
	public void playSound(String path) {
		Sound sound = GameAssets.getInstance().get(path);
		if (Global.active) {
			sound.play(1f);
		}
	}

	// ===== 方塊物件 =====
	class Cube extends Group {
		/** 方块当前所在的列索引（0-5） */
		public int column;
		/** 方块当前所在的行索引（0-8） */
		public int row;
		/** 方块类型ID（决定显示的动物图像），取值范围1~typeCount-1 */
		public int kind = 0;
		/** 方块是否已被标记为消除（在三消检查后设置） */
		public boolean matched = false;
		/** 下落标记：true表示方块仍在下落，false表示已落定 */
		public boolean settled = true;
		/** 开始下落前的延迟时间（秒） */
		public float dropDelay = 0.25f;
		/** 方块的目标着地高度（Y坐标，由行索引决定） */
		public float landY;

		/**
		 * type indexes animalNames, so it must lie between 0 and 9; a new cube starts falling
		 * (settled true) after 0.25 s unless the caller clears settled.
		 */
		public Cube(int col, int row, int type) {
			this.column = col;
			this.row = row;
			this.kind = type;

			// Each cube gets its own listener instance, which removes itself from the cube when
			// tapped.
			addListener(new CubeClickListener());

			updateLandY();

			Image image = new Image(atlas.findRegion(animalNames[type]));
			image.setSize(120, 108);
			image.setOrigin(Align.center);
			image.setPosition(0, 0, Align.center);
			addActor(image);
		}

		/**
		 * Must be called whenever row changes; row 0 lands at 114 and each row adds 108, so row 8
		 * lands at 978.
		 */
		public void updateLandY() {
			this.landY = this.row * 108 + 114;
		}

		public void resetDropDelay() {
			this.dropDelay = 0.3f;
		}

	}

	/**
	 * Taps are handled entirely in touchDown; touchUp and touchDragged do nothing.
	 */
	class CubeClickListener extends InputListener {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

			// 游戏结束后点击任意方块重新开始
			if (gameOver) {
				// After the round has ended, a tap that reaches a cube starts a fresh round with
				// the slice transition.
				playSound("sound/click.wav");

				if (Global.active) {
					music.stop();
				}

				SliceTransition slice = SliceTransition.create(3f * 0.25f, 4, 8, Interpolation.sine);
				BaseScreen nextScreen = new GameScreen(game);
				nextScreen.loadAssets();
				game.switchScreen(nextScreen, slice, false);
				return true;
			}

			// 取得被點擊到的 Cube
			Actor targetActor = event.getListenerActor();
			if (targetActor == null) {
				return true;
			}
			// The listener is attached only to Cube instances, so the cast holds.
			Cube cube = (Cube) targetActor;
			// Only resting cubes respond; a cube still waiting or falling (settled true) ignores
			// taps.
			if (cube.settled) {
				return true;
			}

			playSound("sound/click.wav");

			// 动画期间启用边框以拦截点击
			borderImage.setTouchable(Touchable.enabled);

			// While the cube shrinks for 0.3 s the full-screen border takes all touches; it is
			// released just before the cube removes itself.
			cube.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn), Actions.run(new Runnable() {

				@Override
				public void run() {
					borderImage.setTouchable(Touchable.disabled);
				}
			}), Actions.removeActor()));

			// 禁用该方块的点击
			cube.setTouchable(Touchable.disabled);
			// Removing the listener keeps the same cube from being handled twice.
			cube.removeListener(this);

			// 变暗
			cube.setColor(.8f, .8f, .8f, .5f);

			// 上方方块依次下移一格
			for (int row = cube.row; row < 8; row++) {
				// Each slot from the tapped row upward takes the cube from the slot above, keeping
				// the column packed from row 0. Example: with cubes in rows 0 to 6, tapping row 2
				// moves rows 3 to 6 into 2 to 5, leaves rows 6 to 8 empty and drops columnCounts
				// from 7 to 6.
				cubes[cube.column][row] = cubes[cube.column][row + 1];

				if (cubes[cube.column][row] != null) {
					cubes[cube.column][row].row--;
					cubes[cube.column][row].updateLandY();
					// Shifted resting cubes start falling after the 0.3 s delay; cubes already
					// falling only get the lower target.
					if (!cubes[cube.column][row].settled) {
						cubes[cube.column][row].settled = true;
						cubes[cube.column][row].resetDropDelay();
					}
				}
			}
			// The top slot has nothing above it to copy, so it is cleared here.
			cubes[cube.column][8] = null;
			// Unlike removeMatched, no score is added and the difficulty is left as it is.
			columnCounts[cube.column]--;

			// 統計點擊次數
			clickCount++;

			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Returning false leaves the touch for whichever processor comes next.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer,
			Vector2 secondPointer) {
		return false;
	}

	/**
	 * The gesture touchDown also returns false, so the detector lets touches through to the
	 * stage's actors.
	 */
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void pinchStop() {

	}

}
