/*
 * Runs the game on one full-screen canvas. A thread loop calls update, sleeps out the rest of an
 * 80 ms frame and repaints, while paint and the key and pointer handlers branch on the shared
 * state byte. Start-up shows a sound prompt and then the title menu. The loading state advances
 * transitionTimer by 5 per tick and calls loadStage 1 to 6 at fixed timer values to build the
 * hero, map, actor list and save record before play begins. During play, update moves the hero and
 * every entry in the sprites vector, removes finished actors, checks trigger tiles and eases the
 * camera; paint draws the map, actors, boss bars, floating numbers, HUD, text box and end curtain.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import app.payment.PaymentListener;
import flow.PaymentFlowProvider;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas implements Runnable {
	/**
	 * Obtained once when the canvas is built; initGame hands it an image path through
	 * setPriorityCode.
	 */
	PaymentListener paymentListener = PaymentFlowProvider.instance();
	Image feeImage;
	CounterStore settings = new CounterStore();
	boolean musicOn;
	Image[] buttonImages;
	int transitionState = 0;
	/**
	 * Opening factor of the text box, from 0 to 6. drawTextBox raises it by 2 per painted frame
	 * while opening and lowers it by 1 while closing, so the box opens in 3 frames and closes in
	 * 7.
	 */
	int transitionStep = 0;
	WrappedText textBox;
	boolean textVisible = false;
	int frameCounter = 0;
	int textTimer = -1;
	int savedTextTimer;
	int holdTime;
	int nextState;
	int textDelay;
	/**
	 * With the default 240 the box starts at 200, and paint recomputes it from the line count.
	 */
	int textY = screenHeight - 40;
	/**
	 * Sweep position of the ending curtain. drawCurtain advances it 30 px per painted frame and
	 * resets it to 0 once it passes 360.
	 */
	int curtainX;
	Image hpImage;
	Image mpImage;
	int lastKey;
	/**
	 * Floating number slots, 20 rows of 9 ints created by loadStage(1). Column 0 is the kind (0
	 * free, 1 over a monster, 2 over the hero), 1 a sprites index, 2 the value, 3 a style, 4 and 5
	 * the x and y jitter, and 6 the age in frames. spawnEffect sets column 7 to 1.
	 */
	static int[][] effects;
	/**
	 * Next row spawnEffect writes; it wraps to 0 when it reaches effects.length - 1.
	 */
	static int effectIndex;
	/**
	 * drawDigits treats image 0 as a strip of ten equal-width cells for the digits 0 to 9, left to
	 * right.
	 */
	static Image[] numberImages;
	/**
	 * shakeX and shakeY hold the amplitude whose sign updateShake flips each tick; shakeOffsetX
	 * and shakeOffsetY are what the drawing code adds to screen positions.
	 */
	int shakeX;
	int shakeY;
	int shakeOffsetX;
	int shakeOffsetY;
	boolean shaking;
	int shakeTime;

	// screen states
	public static final byte STATE_SOUND_PROMPT = 0;
	public static final byte STATE_TITLE = 1;

	public static final byte STATE_LOADING = 2;

	public static final byte STATE_INTRO = 3;

	public static final byte STATE_PLAYING = 4;

	public static final byte STATE_PAUSE_MENU = 5;

	public static final byte STATE_6 = 6;

	public static final byte STATE_RESULT_MENU = 7;

	public static final byte STATE_GAME_CLEAR = 8;

	public static final byte STATE_9 = 9;

	public static final byte STATE_10 = 10;

	public static final byte STATE_11 = 11;

	public static final byte STATE_12 = 12;

	// key codes
	public static final byte KEY_NUM0 = 48;

	/**
	 * The keypad codes equal the character codes of '0' to '9', '*' and '#', as MIDP Canvas
	 * defines KEY_NUM0 and the others. The negative arrow, fire and soft-key codes are handset
	 * values that keyPressed and the pointer handlers produce.
	 */
	public static final byte KEY_NUM1 = 49;

	public static final byte KEY_NUM2 = 50;

	public static final byte KEY_NUM3 = 51;

	public static final byte KEY_NUM4 = 52;

	public static final byte KEY_NUM5 = 53;

	public static final byte KEY_NUM6 = 54;

	public static final byte KEY_NUM7 = 55;

	public static final byte KEY_NUM8 = 56;

	public static final byte KEY_NUM9 = 57;

	public static final byte KEY_UP = -1;

	public static final byte KEY_DOWN = -2;

	public static final byte KEY_LEFT = -3;

	public static final byte KEY_RIGHT = -4;

	public static final byte KEY_FIRE = -5;

	public static final byte KEY_SOFT_LEFT = -6;

	public static final byte KEY_SOFT_RIGHT = -7;

	public static final byte KEY_STAR = 42;

	public static final byte KEY_POUND = 35;

	// drawing anchors
	public static final int ANCHOR_TOP_LEFT = 20;
	/**
	 * Each anchor is a sum of MIDP Graphics bits (TOP 16, BOTTOM 32, LEFT 4, RIGHT 8, HCENTER 1,
	 * VCENTER 2); for example 17 is TOP|HCENTER, 6 is LEFT|VCENTER and 3 is HCENTER|VCENTER.
	 */
	public static final int ANCHOR_TOP_RIGHT = 24;
	public static final int ANCHOR_BOTTOM_LEFT = 36;
	public static final int ANCHOR_BOTTOM_RIGHT = 40;

	public static final int ANCHOR_TOP_CENTER = 17;
	public static final int ANCHOR_BOTTOM_CENTER = 33;
	public static final int ANCHOR_LEFT_CENTER = 6;
	public static final int ANCHOR_RIGHT_CENTER = 10;
	public static final int ANCHOR_CENTER = 3;

	// keypad directions
	public static final byte DIR_NONE = -1;
	/**
	 * Directions are numbered like the keypad digits, such as up 2, left 4 and down-right 9, and
	 * DIR_FACE_RIGHT shares 6 with DIR_RIGHT. moveDirection uses only DIR_LEFT, DIR_RIGHT and 0
	 * for no movement.
	 */
	public static final byte DIR_UP_LEFT = 1;

	public static final byte DIR_UP = 2;

	public static final byte DIR_RIGHT = 6;

	public static final byte DIR_LEFT = 4;

	public static final byte DIR_UP_RIGHT = 3;

	public static final byte DIR_DOWN_LEFT = 7;

	public static final byte DIR_FACE_RIGHT = 6;

	public static final byte DIR_CENTER = 5;

	public static final byte DIR_DOWN = 8;

	public static final byte DIR_DOWN_RIGHT = 9;

	// action ids
	public static final byte ACTION_0 = 0;

	public static final byte ACTION_1 = 1;

	public static final byte ACTION_2 = 2;

	public static final byte ACTION_23 = 23;

	public static final byte ACTION_3 = 3;

	public static final byte ACTION_4 = 4;

	public static final byte ACTION_5 = 5;

	public static final byte ACTION_15 = 15;

	public static final byte ACTION_14 = 14;

	public static final byte ACTION_16 = 16;

	public static final byte ACTION_10 = 10;

	public static final byte ACTION_6 = 6;

	public static final byte ACTION_18 = 18;

	public static final byte ACTION_20 = 20;

	public static final byte ACTION_9 = 9;

	public static final byte ACTION_7 = 7;

	public static final byte ACTION_8 = 8;

	public static final byte ACTION_13 = 13;

	public static final byte ACTION_19 = 19;

	public static final byte ACTION_17 = 17;

	public static final byte ACTION_11 = 11;

	public static final byte ACTION_21 = 21;

	public static final byte ACTION_22 = 22;

	public static final byte ACTION_24 = 24;

	public static final byte ACTION_25 = 25;

	public static final byte ACTION_26 = 26;

	public static final byte ACTION_27 = 27;

	public static final byte ACTION_28 = 28;

	public static final byte FACING_LEFT = 0;

	public static final byte FACING_RIGHT = 1;

	public static final byte HERO_ANIM_0 = 0;

	public static final byte HERO_ANIM_3 = 3;

	public static final byte HERO_ANIM_2 = 2;

	public static final byte HERO_ANIM_1 = 1;

	public static final byte HERO_ANIM_4 = 4;

	public static final byte HERO_ANIM_5 = 5;

	public static final byte HERO_ANIM_7 = 7;

	public static final byte HERO_ANIM_8 = 8;

	public static final byte HERO_ANIM_9 = 9;

	public static final byte HERO_ANIM_12 = 12;

	public static final byte HERO_ANIM_11 = 11;

	public static final byte HERO_ANIM_10 = 10;

	public static final byte HERO_ANIM_6 = 6;

	public static final byte HERO_ANIM_13 = 13;

	public static final byte HERO_ANIM_15 = 15;

	public static final byte ENEMY_ANIM_0 = 0;

	public static final byte ENEMY_ANIM_3 = 3;

	public static final byte ENEMY_ANIM_2 = 2;

	public static final byte ENEMY_ANIM_1 = 1;

	public static final byte ENEMY_ANIM_4 = 4;

	public static final byte ENEMY_ANIM_5 = 5;

	public static final byte ENEMY_ANIM_7 = 7;

	public static final byte ENEMY_ANIM_8 = 8;

	public static final byte ENEMY_ANIM_9 = 9;

	public static final byte ENEMY_ANIM_12 = 12;

	public static final byte ENEMY_ANIM_11 = 11;

	public static final byte ENEMY_ANIM_10 = 10;

	public static final byte ENEMY_ANIM_6 = 6;

	public static final byte ENEMY_ANIM_13 = 13;

	public static final byte ENEMY_ANIM_15 = 15;

	public static final byte OPTION_0 = 0;

	public static final byte OPTION_1 = 1;

	public static final byte OPTION_2 = 2;

	public static final byte OPTION_3 = 3;

	public static final byte OPTION_7 = 7;

	public static final byte OPTION_4 = 4;

	public static final byte OPTION_5 = 5;

	public static final byte OPTION_6 = 6;

	public static final byte OPTION_8 = 8;

	public static final byte MODE_0 = 0;

	public static final byte MODE_1 = 1;

	public static final byte MODE_2 = 2;

	public static final byte MODE_3 = 3;

	public static final byte ROLE_1 = 1;

	public static final byte ROLE_2 = 2;

	public static final byte ROLE_3 = 3;

	public static final byte ROLE_4 = 4;

	public static final byte ROLE_5 = 5;

	public static final byte ROLE_6 = 6;

	public static final byte ROLE_7 = 7;

	public static final byte ROLE_8 = 8;

	public static final byte ROLE_9 = 9;

	public static final byte ROLE_10 = 10;

	public static final byte ROLE_11 = 11;

	public static final byte ROLE_12 = 12;

	public static final byte ROLE_13 = 13;

	public static final byte ROLE_14 = 14;

	public static final byte ROLE_16 = 16;

	public static final byte ROLE_15 = 15;

	public static final byte ROLE_17 = 17;

	public static final byte ROLE_18 = 18;

	public static final byte ROLE_19 = 19;

	public static final byte ROLE_20 = 20;

	public static final byte ROLE_21 = 21;

	public static final byte ROLE_26 = 26;

	public static final byte ROLE_22 = 22;

	public static final byte ROLE_23 = 23;

	public static final byte ROLE_24 = 24;

	public static final byte ROLE_25 = 25;

	public static final byte ROLE_30 = 30;

	public static final byte ROLE_27 = 27;

	public static final byte ROLE_29 = 29;

	public static final byte ROLE_28 = 28;

	public static final byte EVENT_0 = 0;

	public static final byte EVENT_1 = 1;

	public static final byte EVENT_2 = 2;

	public static final byte EVENT_3 = 3;

	public static final byte EVENT_4 = 4;

	// sprite type ids
	public static final byte TYPE_HERO = 0;

	public static final byte TYPE_1 = 1;

	public static final byte TYPE_2 = 2;

	public static final byte TYPE_3 = 3;

	/**
	 * typeId 4 marks patrol actors (PatrolEnemy). Types 5 to 8 are Monster types, and each loads
	 * its own sprite sheet into frames[5] to frames[8] when first needed.
	 */
	public static final byte TYPE_PROP = 4;

	public static final byte TYPE_HOPLITE = 5;

	public static final byte TYPE_SWORDSMAN = 6;

	public static final byte TYPE_BOSS1 = 7;

	public static final byte TYPE_BOSS2 = 8;
	MainMidlet midlet;
	static boolean canRun = true;

	/**
	 * run loops until this static flag becomes true.
	 */
	static boolean exiting = false;
	/**
	 * Set when the player accepts music at the sound prompt. Later loads start the MIDI player
	 * only when it is true.
	 */
	static boolean musicStarted = false;
	/**
	 * Logical view size and center. setState changes screenHeight and centerY in touch layout, so
	 * the drawing code reads these fields each frame.
	 */
	static int screenWidth = 320;
	static int screenHeight = 240;
	static int centerX = 160;

	static int centerY = 120;
	boolean useKeyMap = true;
	boolean touchMode = false;
	/**
	 * Horizontal origin of the view on the physical screen. Every draw and clip in this class adds
	 * it, so changing it shifts the whole view.
	 */
	static int offsetX = 0;
	Actor cameraTarget;
	/**
	 * World coordinates of the view's top-left corner. A world position maps to the screen as posX
	 * - cameraX and posY - cameraY.
	 */
	static int cameraX = 0;
	static int cameraY = 0;
	/**
	 * Where the camera target sits in the view. followCamera puts it cameraOffsetX px left of
	 * center and cameraOffsetY px above the bottom edge, and loadStage(1) sets both to 48.
	 */
	int cameraOffsetY = 0;
	int cameraOffsetX = 0;
	/**
	 * Largest camera move per tick in pixels. followCamera closes larger gaps 15 px per frame and
	 * snaps once within 15.
	 */
	static int cameraStepX = 15;
	static int cameraStepY = 15;
	int idleCounter = 0;
	int idleTicks = 0;
	/**
	 * Target frame period in ms for run. For example, a tick whose update takes 30 ms sleeps 50.
	 */
	long frameDelay = 80L;
	/**
	 * Tick count that setState resets to 0 and that run wraps to 0 after 1000.
	 */
	int frameTick = 0;
	int state = 0;
	/**
	 * DIR_LEFT, DIR_RIGHT or 0. A key press sets it, releasing a horizontal key clears it, and
	 * applyMoveKeys applies it each playing tick.
	 */
	public int moveDirection = 0;
	Font font;
	Image titleImage;
	Image dialogImage = null;
	Image frameImage;
	Image overlayImage;
	Image[] tileImages = new Image[10];
	int[] tempSlots = new int[6];
	MenuScreen firstMenu;
	MenuScreen gameMenu;
	/**
	 * Loading progress in pixels. update adds 5 per tick and paint clips the bar to this width.
	 * Fixed values trigger each loadStage, and stages 2 and 3 move it ahead to 75 and 95.
	 */
	int transitionTimer;
	/**
	 * Load mode. loadStage rebuilds the hero and map assets only in modes 1 and 2, and mode 2 also
	 * restores hp and energy from the save record. loadStage(6) and drawCurtain set it back to 0,
	 * and a boss kill sets 1 before the next load.
	 */
	int mode;
	/**
	 * While true, update skips play logic and paint draws the curtain; drawCurtain clears it when
	 * the sweep completes.
	 */
	boolean endingFlag;
	MidiPlayer sound;
	Hero hero;
	/**
	 * Sprite sheets by slot: 0 hero, 1 from the map file, 2 game UI, 3 game menu, 4 scene props,
	 * and 5 to 8 monster types 5 to 8. loadStage writes into the slots but does not allocate the
	 * array, so it must already hold at least 9 slots.
	 */
	Sprite[] frames;
	Image[] bossHpImages;
	/**
	 * Actors other than the hero: PatrolEnemy entries with typeId 4 and Monster entries. Effect
	 * rows store indices into this vector, and removing an entry shifts the indices after it.
	 */
	Vector sprites;
	int spriteCount;
	byte zoneBase = 11;
	boolean attackSoundPending = false;
	TileMap map;
	Image backgroundImage;
	Image touchImage;
	/**
	 * Height of the on-screen control bar in touch layout; play then uses 320 - 58 = 262 px of
	 * height.
	 */
	int bottomBarHeight = 58;
	static byte sessionFlag = 0;
	static short statBase = 100;
	static byte mapStride = 4;
	static byte mapIndex = 0;
	static short actionLimit = statBase;
	static int actionTimer = 0;
	static boolean softwareMode = true;
	/**
	 * Frame of animation 0 in frames[4]. It advances each playing tick and wraps at that
	 * animation's length.
	 */
	byte backgroundFrame = 0;

	boolean pendingReset = false;
	boolean firstRunDone = false;
	/**
	 * Animation id in frames[2] played at the screen center, or -1 for none. hitEffectTimer counts
	 * painted frames down to clearing it, and a timer of -1 keeps the animation looping.
	 */
	byte hitEffectId = -1;
	byte hitEffectTimer = 0;
	byte hitEffectFrame = 0;
	WrappedText dialogText;
	/**
	 * Scroll offset of the intro text. It grows by 1 per tick and is subtracted from the text's y,
	 * so the text rises.
	 */
	short textStep = 1;
	Image[] textImages = new Image[2];
	/**
	 * Intro page: 0 is the first page, 1 the second, and 2 makes update leave the intro.
	 * textImages[introStep] is the picture drawn with each page.
	 */
	byte introStep = 0;
	/**
	 * Scene script. When its finished flag is true, update drives the script and the player's keys
	 * are ignored.
	 */
	TriggerScript controller;
	Image loadingImage;
	int levelIndex = 0;
	/**
	 * Record store. loadStage(4) rewrites it with level, 0, hp, energy, 0, 0, and loadStage(1) in
	 * mode 2 reads hp and energy back from slots 2 and 3.
	 */
	RecordStoreHelper saveData;
	Image logoImage;
	boolean paused = false;
	boolean bossDefeated = false;
	boolean touchLayout = false;
	/**
	 * Loads the title assets, the first MIDI track and the font, then enters the sound prompt. The
	 * constructor calls it before starting the loop thread, so update and paint find state, sound
	 * and the title menu already set.
	 */
	public void initGame(MainMidlet midlet) {
		feeImage = ImageUtil.loadImage("/feeStr.png");
		// A stored value of "0" turns musicOn on; null or any other string leaves it off.
		musicOn = "0".equals(settings.loadCount());
		paymentListener.setPriorityCode("/xyimg.png");

		MapLoader loader = new MapLoader();

		loadingImage = ImageUtil.loadImage("/LODING.png");
		touchImage = ImageUtil.loadImage("/touch.png");
		saveData = new RecordStoreHelper("YUESHI");

		logoImage = ImageUtil.loadImage("/fireLogo.png");
		loader.load("/firstscreen");
		firstMenu = new MenuScreen(new Sprite(loader, 0), midlet, (byte) 1);
		sound = new MidiPlayer();
		sound.load("/mid/0.mid", -1);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.midlet = midlet;
		setState(STATE_SOUND_PROMPT);
		// The six button images are loaded only in touch mode, and paint reads them only in that
		// mode.
		if (this.touchMode) {
			buttonImages = new Image[6];
			loader.load("/button");
			for (int i = 0; i < buttonImages.length; i++) {
				buttonImages[i] = loader.getImage(i);
			}
		}
	}

	GameScreen(MainMidlet midlet) {
		super.setFullScreenMode(true);

		initGame(midlet);
		// The thread starts after initGame, so the first update already runs in the sound-prompt
		// state.
		new Thread(this).start();
		Sprite.pushClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Runs one slice of a level load per call, in the order 1 to 6 as the loading state reaches
	 * each timer value. Stage 1 sets up the hero, UI, menu and script; 2 the map and backdrop; 3
	 * the actor list from table data; 4 the save record; 6 clears mode. Later stages depend on
	 * earlier ones; for example, stage 3 fills the sprites vector that stage 1 creates.
	 */
	public void loadStage(int stage) {
		if (stage == 1) {
			// Assets are rebuilt only in modes 1 and 2. In mode 0 the existing hero, menu and
			// script are reused, so they must already exist.
			if (mode == 2 || mode == 1) {
				MapLoader loader = new MapLoader();
				loader.load("/role");
				frames[0] = new Sprite(loader, 0);

				loader.close();
				hero = new Hero(this);
				hero.initWithType(0);
				cameraTarget = hero;

				cameraOffsetY = 48;
				cameraOffsetX = 48;
				// Mode 2 resumes a save, taking hp and energy from record slots 2 and 3.
				if (mode == 2) {
					hero.hp = saveData.loadValues()[2];

					hero.energy = saveData.loadValues()[3];
				}

				// The UI and menu sheets survive across levels; only the first load with the slot
				// empty fills them.
				if (frames[2] == null) {
					loader.load("/gameui");
					frames[2] = new Sprite(loader, 0);

					loader.close();
				}
				if (frames[3] == null) {
					loader.load("/gamemenu");
					frames[3] = new Sprite(loader, 0);
					loader.close();
				}
				gameMenu = new MenuScreen(frames[3], midlet, (byte) 2);

				loader.close();
				controller = null;
				controller = new TriggerScript(this, 50);
			}

			// The starting level indices 0, 4, 10 and 15 fire a script zone with a fixed code, the
			// same call checkMapEvent makes for trigger tiles. Other levels start without one.
			if (levelIndex == 0) {
				controller.onZone(11);
			} else if (levelIndex == 4) {
				controller.onZone(24);
			} else if (levelIndex == 10) {
				controller.onZone(34);
			} else if (levelIndex == 15) {
				controller.onZone(40);
			}

			if (sprites != null) {
				for (int i = 0; i < sprites.size(); i--, i++) {
					sprites.removeElementAt(i);
				}
			}

			// A fresh vector replaces the previous level's actors.
			sprites = null;
			sprites = new Vector();

			// A hero who died with hp 0 is revived at full hp and reactivated. Energy is refilled
			// at every level start either way.
			if (hero.hp == 0) {
				hero.hp = hero.maxHp;
				hero.energy = hero.maxEnergy;
				hero.active = true;
			}
			hero.energy = hero.maxEnergy;
			hero.setState(0);
			hero.setVelocity(0, 0);

			cameraTarget = hero;

			hpImage = ImageUtil.loadImage("/hp.png");
			mpImage = ImageUtil.loadImage("/mp.png");
			cameraX = 0;
			cameraY = 0;
			// The effect table and digit image are rebuilt for each level, which discards numbers
			// still floating.
			effects = new int[20][9];
			numberImages = new Image[1];
			// Loads /Number0.png; an exception is printed and the load carries on.
			try {
				for (int i = 0; i < numberImages.length; i++) {
					numberImages[i] = ImageUtil.loadImage("/Number" + i
							+ ".png");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (stage == 2) {
			if (mode == 2 || mode == 1) {
				MapLoader loader = new MapLoader();
				// Levels 0 to 4 use map1 with the first prop sheet, 5 to 10 use map2 with the
				// second, and 11 onward use map3 with the first prop sheet and the first backdrop.
				if (levelIndex < 5) {
					loader.load("/scenesProp");
					frames[4] = new Sprite(loader, 0);

					loader.load("/map1");
					backgroundImage = ImageUtil.loadImage("/MBG1.png");
				} else if (levelIndex < 11) {
					loader.load("/scenesProp2");
					frames[4] = new Sprite(loader, 0);

					loader.load("/map2");
					backgroundImage = ImageUtil.loadImage("/MBG2.png");
				} else {
					loader.load("/scenesProp");
					frames[4] = new Sprite(loader, 0);

					loader.load("/map3");
					backgroundImage = ImageUtil.loadImage("/MBG1.png");

				}
				// Built from whichever map file this loader opened last.
				frames[1] = new Sprite(loader, 0);

				loader.close();
				// The TileMap object is created once and reused; each level only selects its frame
				// and reloads.
				if (map == null) {
					map = new TileMap(1);
					map.game = this;
				}
			}
			// The map frame comes from the level index: levels 0 to 4 give frames 1 to 5, 5 to 10
			// give 0 to 5, and 11 onward count from 0. For example, level 7 selects frame 2.
			if (levelIndex < 5) {
				map.setFrame(levelIndex + 1);
			} else if (levelIndex < 11) {
				map.setFrame(levelIndex - 5);
			} else {
				map.setFrame(levelIndex - 11);
			}

			map.loadMap();

			// Moves the loading timer from 60 to 75, so the next tick reaches 80 and runs stage 3.
			transitionTimer = 75;
		} else if (stage == 3) {
			// mapData holds three tables per level: index level*3+1 lists monsters and level*3+2
			// lists patrol actors. For example, level 4 reads tables 13 and 14.
			MapLoader loader = new MapLoader();

			spriteCount = 0;
			if (loader.load("/mapData")) {
				// Each patrol row is role, x, y, facing, action, formationId and then two extra
				// values. Role 3 reads the first extra as its formation, role 6 reads both extras
				// as velocities, and role 13 reads the first as a direction and the second as a
				// speed.
				short[][] monsters = loader.getShortTable(levelIndex * 3 + 2);
				loader.close();
				if (monsters != null) {
					for (int i = 0; i < monsters.length; i++) {
						PatrolEnemy m = new PatrolEnemy(this);

						m.initWithType(4);

						m.posX = monsters[i][1];
						m.posY = monsters[i][2];
						m.role = (byte) monsters[i][0];

						m.setFacing(monsters[i][3]);
						m.action = monsters[i][4];
						m.formationId = (byte) monsters[i][5];

						if (m.role == 3) {
							m.formation = (byte) monsters[i][6];
						} else if (m.role == 6) {
							m.velocityX = (byte) monsters[i][6];
							m.velocityY = (byte) monsters[i][7];
						} else if (m.role == 13) {
							m.formation = (byte) monsters[i][6];
							// Direction 1 moves up (negative y), 2 down, 3 left (negative x) and 4
							// right. For example, formation 3 with speed 4 gives velocityX -4.
							if (m.formation == 1) {
								m.velocityY = (byte) (-monsters[i][7]);
							} else if (m.formation == 2) {
								m.velocityY = (byte) monsters[i][7];
							} else if (m.formation == 3) {
								m.velocityX = (byte) (-monsters[i][7]);
							} else if (m.formation == 4) {
								m.velocityX = (byte) monsters[i][7];
							}

						}
						sprites.addElement(m);
					}
				}
				// At this point the count covers only the patrol actors, because the monsters are
				// added after it; update lowers it as patrol actors leave.
				spriteCount = sprites.size();
			}

			// The monster sheets are dropped, so only the types present in this level are loaded
			// below.
			if (frames[5] != null) {
				frames[5] = null;
			}

			if (frames[6] != null) {
				frames[6] = null;
			}

			if (frames[7] != null) {
				frames[7] = null;
			}

			if (frames[8] != null) {
				frames[8] = null;
			}

			// mapData is opened again because the loader was closed after the patrol table was
			// read.
			if (loader.load("/mapData")) {
				short[][] monsters = loader.getShortTable(levelIndex * 3 + 1);
				loader.close();
				if (monsters != null) {
					for (int i = 0; i < monsters.length; i++) {
						Monster monster = new Monster(this);
						// Each monster type's sheet loads on its first use in the level. The two
						// boss types also load the boss bar fill and frame images.
						if (monsters[i][0] == 5) {
							if (frames[5] == null) {
								loader.load("/hoplite");
								frames[5] = new Sprite(loader, 0);

								loader.close();
							}
						} else if (monsters[i][0] == 6) {
							if (frames[6] == null) {
								loader.load("/swordsman");
								frames[6] = new Sprite(loader, 0);

								loader.close();
							}
						} else if (monsters[i][0] == 7) {
							if (frames[7] == null) {
								bossHpImages = new Image[2];
								loader.load("/boss1");
								frames[7] = new Sprite(loader, 0);

								loader.close();

								bossHpImages[0] = ImageUtil.loadImage("/Bhp.png");

								bossHpImages[1] = ImageUtil.loadImage("/BhpF.png");

							}
						} else if (monsters[i][0] == 8) {
							if (frames[8] == null) {
								bossHpImages = new Image[2];
								loader.load("/boss2");
								frames[8] = new Sprite(loader, 0);

								loader.close();

								bossHpImages[0] = ImageUtil.loadImage("/Bhp.png");

								bossHpImages[1] = ImageUtil.loadImage("/BhpF.png");

							}
						}
						// Each monster row is type, x, y, facing, hp, energy and spawnParam, and
						// hp and energy start at their maximum.
						monster.initWithType(monsters[i][0]);
						monster.posX = monsters[i][1];
						monster.posY = monsters[i][2];
						monster.setFacing(monsters[i][3]);
						monster.hp = monster.maxHp = monsters[i][4];
						monster.energy = monster.maxEnergy = monsters[i][5];
						monster.spawnParam = monsters[i][6];
						sprites.addElement(monster);
					}
				}
				loader.close();
			}
			// Moves the timer from 80 to 95, so stage 4 runs on the next tick at 100.
			transitionTimer = 95;
		} else if (stage == 4) {
			// The first level writes no record. Later levels replace the store with the level
			// index and the hero's current hp and energy.
			if (levelIndex != 0) {
				if (!saveData.isEmpty()) {
					saveData.deleteStore();
				}
				saveData.saveValues(levelIndex, 0, hero.hp, hero.energy, 0, 0);
			}
		} else if (stage == 5) {
		} else if (stage == 6) {
			mode = 0;
		}
	}

	/**
	 * Paints the touch control bar under the play area. It widens the clip by 58 px, fills it
	 * black, draws touch.png bottom-anchored at y 320 and restores the play clip. With
	 * screenHeight 262 the bar spans y 262 to 320.
	 */
	protected void drawBottomBar(Graphics g) {
		g.setClip(0 + offsetX, 0, screenWidth, screenHeight
				+ bottomBarHeight);
		g.setColor(0);
		g.fillRect(0 + offsetX, screenHeight, screenWidth,
				bottomBarHeight);

		g.drawImage(touchImage, 0 + offsetX, 320, ANCHOR_BOTTOM_LEFT);
		g.setColor(16777215);
		g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws one frame for the current state. In touch mode it first paints the 640x360 backdrop
	 * with the side buttons and two frame lines, then clips to the 320-wide view at offsetX and
	 * fills it white before the state branch.
	 */
	protected void paint(Graphics g) {
		if (touchMode) {
			g.setColor(0);
			g.fillRect(0, 0, 640, 360);
			g.setColor(255);
			g.drawLine(offsetX - 1, 0, offsetX - 1, screenHeight);
			g.drawLine(offsetX + screenWidth, 0, offsetX
					+ screenWidth, screenHeight);
			g.drawImage(buttonImages[0], 80 - buttonImages[0].getWidth() / 2, 140
					- buttonImages[0].getHeight() / 2, 0);
			// The right column shows the two action buttons only during play and shows button 5 in
			// every other state.
			if (state == STATE_PLAYING) {
				g.drawImage(buttonImages[1], 560 - buttonImages[1].getWidth() / 2, 60, 0);
				g.drawImage(buttonImages[2], 560 - buttonImages[2].getWidth() / 2, 170, 0);
			} else {
				g.drawImage(buttonImages[5], 560 - buttonImages[5].getWidth() / 2, 60, 0);
			}

			g.drawImage(buttonImages[3], 80 - buttonImages[3].getWidth() / 2, 340
					- buttonImages[3].getHeight(), 0);
			g.drawImage(buttonImages[4], 560 - buttonImages[4].getWidth() / 2, 340
					- buttonImages[4].getHeight(), 0);
		}
		g.setColor(16777215);
		g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
		g.fillRect(0 + offsetX, 0, screenWidth,
				screenHeight);
		g.setFont(font);
		switch (state) {
			case STATE_SOUND_PROMPT:
				g.setColor(0);
				g.fillRect(0 + offsetX, 0, screenWidth, screenHeight);
				g.setColor(16777215);
				// The prompt's left label goes with the left soft key, which enables music in
				// keyPressed, and the right label with the right soft key.
				g.drawString("是否开启音乐", screenWidth / 2 + offsetX,
						screenHeight / 2, ANCHOR_TOP_CENTER);
				g.drawString("是", 0 + offsetX, screenHeight - 20, 0);
				g.drawString("否", screenWidth + offsetX - 20,
						screenHeight - 20, 0);
				break;
			case STATE_TITLE:
				firstMenu.render(g);
				break;
			case STATE_LOADING:
				g.setColor(0);
				g.fillRect(0 + offsetX, 0, screenWidth, screenHeight);
				g.drawImage(loadingImage, centerX + offsetX, centerY,
						Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(16777215);
				g.fillRect(0 + offsetX, screenHeight - 40,
						screenWidth, 4);
				// the progress bar grows with the loading timer
				g.setClip(0 + offsetX, screenHeight - 40,
						transitionTimer, 4);
				// For example, with transitionTimer at 100, only the first 100 of the 320 gradient
				// pixels show through the clip.
				ImageUtil.drawHorizontalGradient(g, 255, 0 + offsetX, screenHeight - 40,
						screenWidth, 4, 1);
				g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
				g.setColor(65535);
				g.drawRect(0 + offsetX, screenHeight - 40,
						screenWidth - 1, 4);

				break;
			case STATE_INTRO:

				g.setColor(0);
				g.fillRect(0 + offsetX, 0, screenWidth, screenHeight);
				g.setColor(16777215);

				// Each intro page scrolls its text up by textStep. When drawVisibleText returns
				// false, the page advances, and leaving page 0 also loads the second page's text;
				// each page's picture is drawn only while its text is still showing.
				if (introStep == 0) {
					if (!dialogText.drawVisibleText(g, screenWidth * 3 / 4,
							screenHeight - 60 - textStep,
							20, 60, screenHeight - 120,
							Graphics.HCENTER)) {
						introStep = 1;
						textStep = 1;
						dialogText.setContent(" 一些没有被恶魔控制的幸存者，组成了联军，发誓要消灭恶魔替被迷惑的人报仇，虽然联军开始时候声势浩大，但随着行军的推进，浅浅的有一部分人信仰开始动摇，离恶魔越近，联军的人数越少，最后只剩下罗杰一个人，但信念支撑这他要完成这个不可能完成的任务",
								screenWidth - 20, 0);
					} else {
						drawImageClipped(
								g,
								textImages[introStep],
								0 + offsetX,
								screenHeight
										- textImages[introStep].getHeight() - 60,
								0,
								0,
								textImages[introStep].getWidth(),
								textImages[introStep].getHeight(), ANCHOR_TOP_LEFT);
					}
				} else if (introStep == 1) {
					if (!dialogText.drawVisibleText(g, screenWidth / 2,
							screenHeight - 60 - textStep,
							20, screenHeight / 2,
							screenHeight / 2 - 60, Graphics.HCENTER)) {
						introStep = 2;
						textStep = 1;
					} else {

						drawImageClipped(
								g,
								textImages[introStep],
								centerX
										- textImages[introStep].getWidth()
										/ 2 + offsetX,
								10,
								0,
								0,
								textImages[introStep].getWidth(),
								textImages[introStep].getHeight(), ANCHOR_TOP_LEFT);
					}
				}
				g.drawString("跳过", screenWidth - 50 + offsetX,
						screenHeight - 24, 0);

				break;
			case STATE_PLAYING:
				// During the first four frames of hero action 28, black replaces the map.
				if (hero.action == 28 && hero.frameIndex < 4) {
					g.setColor(0);
					g.fillRect(0 + offsetX, 0, screenWidth, screenHeight);
				} else {
					map.draw(g);
				}

				if (touchLayout) {
					drawBottomBar(g);
				}
				// Actors draw in vector order, and the hero is drawn after them, on top.
				for (int i = 0; i < sprites.size(); i++) {
					Actor temp = (Actor) sprites.elementAt(i);
					temp.draw(g);

					// The boss bar is clipped to 150 * hp / maxHp px of the fill image, and then
					// the frame image is drawn over it. For example, hp 30 of 120 shows 37 px. On
					// level 4 it shows for type 7 outside actions 4 to 6, and on levels 10 and 15
					// for type 8 outside action 1.
					if (levelIndex == 4 && temp.typeId == 7) {
						if (temp.action != 4 && temp.action != 5
								&& temp.action != 6) {
							g.drawString("塞克斯", 80, screenHeight - 41, 0);
							g.setClip(80 + offsetX, 0,
									150 * temp.hp
											/ temp.maxHp, screenHeight);

							g.drawImage(bossHpImages[0], 80 + offsetX,
									screenHeight - 17, 0);
							g.setClip(0 + offsetX, 0, screenWidth,
									screenHeight);
							g.drawImage(bossHpImages[1], 80 + offsetX,
									screenHeight - 30, 0);
						}
					} else if (levelIndex == 10 || levelIndex == 15) {
						if (temp.typeId == 8
								&& temp.action != 1) {
							g.drawString("魔王", 80 + offsetX, screenHeight - 41, 0);
							g.setClip(80 + offsetX, 0,
									150 * temp.hp
											/ temp.maxHp, screenHeight);

							g.drawImage(bossHpImages[0], 80 + offsetX,
									screenHeight - 17, 0);
							g.setClip(0 + offsetX, 0, screenWidth,
									screenHeight);
							g.drawImage(bossHpImages[1], 80 + offsetX,
									screenHeight - 30, 0);
						} else if (temp.typeId == 5) {
							if (temp.action == 13) {
								drawHitStripes(g, temp, temp.posX - cameraX
										+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
										+ shakeOffsetY - 80, 30);
							}
						} else if (temp.typeId == 6) {
							if (temp.action == 13) {
								drawHitStripes(g, temp, temp.posX - cameraX
										+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
										+ shakeOffsetY - 80, 30);
							} else if (temp.action == 12) {
								drawHitStripes(g, temp, temp.posX - cameraX
										+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
										+ shakeOffsetY - 80, 30);
							}
						}
					} else if (temp.typeId == 5) {
						if (temp.action == 13) {
							drawHitStripes(g, temp, temp.posX - cameraX
									+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
									+ shakeOffsetY - 80, 30);
						}

					} else if (temp.typeId == 6) {
						if (temp.action == 13) {
							drawHitStripes(g, temp, temp.posX - cameraX
									+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
									+ shakeOffsetY - 80, 30);
						} else if (temp.action == 12) {
							drawHitStripes(g, temp, temp.posX - cameraX
									+ shakeOffsetX - 15 + offsetX, temp.posY - cameraY
									+ shakeOffsetY - 80, 30);
						}
					}
				}

				// the hero blinks while invincible
				if (!endingFlag || hero.action == 16) {
					// On odd invincibleTimer values the hero is skipped, and while endingFlag is
					// set the hero shows only in action 16.
					if (hero.invincibleTimer % 2 == 0) {
						hero.draw(g);
					}
				}
				if (hitEffectId >= 0) {
					frames[2].paintFrameAt(centerX, centerY,
							hitEffectId, hitEffectFrame, 0, g);

					hitEffectFrame++;
					if (hitEffectFrame >= frames[2].indexFrames[hitEffectId].length) {
						hitEffectFrame = 0;
					}
					// A timer of -1 loops the effect with no timeout; any other value clears it
					// after that many painted frames.
					if (hitEffectTimer != -1) {
						hitEffectTimer--;
						if (hitEffectTimer <= 0) {
							hitEffectId = -1;
							hitEffectTimer = 0;
							hitEffectFrame = 0;
						}
					}
				}
				drawEffects(g);
				// The scene props and the UI overlay are drawn after the actors and numbers, so
				// they cover them.
				frames[4].paintFrameAt(centerX, centerY, 0,
						backgroundFrame, 0, g);
				frames[2].paintFrame(centerX, centerY, 0, 0,
						g);
				drawHpBar(g, hero, 51 + offsetX, 32, 84);
				drawMpBar(g, hero, 52 + offsetX, 43, 72);

				// textY is recomputed each frame so the box leaves one line of space below its
				// last line. The line pitch is a wide glyph's width plus 2; with 3 lines and a 12
				// px glyph, textY = 240 - 4 * 14 = 184.
				if (textVisible) {
					textY = screenHeight
							- (textBox.lineCount + 1) * (font
									.charWidth('啊') + 2);
					drawTextBox(g);
				}
				if (endingFlag) {
					g.setClip(0 + offsetX, 0, screenWidth,
							screenHeight);
					drawCurtain(g);
				}
				if (touchLayout) {
					drawBottomBar(g);
				}
				break;
			case STATE_PAUSE_MENU:
				gameMenu.render(g);
				break;
			case STATE_RESULT_MENU:
				gameMenu.render(g);
				break;
			case STATE_GAME_CLEAR:
				g.setColor(0);
				g.fillRect(0 + offsetX, 0, screenWidth, screenHeight);
				g.setColor(65535);
				g.drawString("恭喜通关~ ", screenWidth / 2 + offsetX,
						screenHeight / 2, ANCHOR_TOP_CENTER);
				g.drawString("按任意键返回主菜单 ",
						screenWidth / 2 + offsetX, screenHeight - 60, ANCHOR_TOP_CENTER);
				break;
		}
	}

	/**
	 * Advances game logic by one tick for the current state; run calls it on the loop thread
	 * before each repaint.
	 */
	public void update() {
		switch (state) {
			case STATE_SOUND_PROMPT:

				break;
			case STATE_TITLE:

				break;
			case STATE_LOADING:

				// resources are loaded step by step while the bar fills
				transitionTimer += 5;
				// From 0 in steps of 5, the timer runs stage 1 at 40 and stage 2 at 60, which
				// jumps it to 75. Stage 3 runs at 80 and jumps it to 95, stages 4 to 6 run at 100,
				// 120 and 140, and play starts when the timer reaches screenWidth.
				if (transitionTimer == 40) {
					// The first load keeps levelIndex at 0. Each later load advances it by one
					// before stage 1, so a boss kill that re-enters loading moves on to the next
					// level.
					if (firstRunDone) {
						levelIndex++;
					} else {
						firstRunDone = true;
					}
					loadStage(1);
				} else if (transitionTimer == 60) {
					loadStage(2);
				} else if (transitionTimer == 80) {
					loadStage(3);
				} else if (transitionTimer == 100) {
					loadStage(4);
				} else if (transitionTimer == 120) {
					loadStage(5);
				} else if (transitionTimer == 140) {
					loadStage(6);
				} else if (transitionTimer >= screenWidth) {
					if (mode == 0) {
						if (musicStarted) {
							sound.start();
						}
						setState(STATE_PLAYING);
					} else if (mode == 1 || mode == 2) {
						if (musicStarted) {
							sound.start();
						}
						setState(STATE_PLAYING);
					}
					// Reset so the next loading state starts with an empty bar.
					transitionTimer = 0;
				}
				break;
			case STATE_INTRO:

				textStep++;
				// introStep reaches 2 through paint or the right soft key. The intro then switches
				// to loading with the second MIDI track and releases its text and images.
				if (introStep == 2) {
					setState(STATE_LOADING);
					introStep = 0;
					textStep = 1;
					sound.close();
					sound.load("/mid/1.mid", -1);

					dialogText = null;
					for (int i = 0; i < textImages.length; i++) {
						textImages[i] = null;
					}

					return;
				}

				break;
			case STATE_PLAYING:

				// The curtain sweep owns these frames; drawCurtain moves the state on when it
				// finishes.
				if (endingFlag) {
					return;
				}
				// Script mode runs the script and moves the hero and actors, and gives Monster
				// entries their movement update. It returns before hero.tick, hit checks,
				// removals, trigger tiles and shake.
				if (controller.finished) {
					controller.update();
					hero.checkTileCollisions();
					hero.move();
					for (int i = 0; i < sprites.size(); i++) {
						((Actor) sprites.elementAt(i)).move();
						if (sprites.elementAt(i) instanceof Monster) {
							((Monster) sprites.elementAt(i))
									.updateMovement();
						}
					}
					backgroundFrame++;
					if (backgroundFrame >= frames[4].indexFrames[0].length) {
						backgroundFrame = 0;
					}
					followCamera(cameraTarget);
					return;
				} else {
					// Turns the held direction into hero velocity before collisions and movement.
					applyMoveKeys();
				}

				hero.checkTileCollisions();
				hero.move();
				hero.tick();

				// Hero interactions run only for actors within 200 px outside the view on every
				// side; for example, x must lie between cameraX - 200 and cameraX + 520.
				for (int i = 0; i < sprites.size(); i++) {
					if (((Actor) sprites.elementAt(i)).posX
							- cameraX > -200
							&& ((Actor) sprites
									.elementAt(i)).posX
									- cameraX < screenWidth + 200
							&& ((Actor) sprites
									.elementAt(i)).posY
									- cameraY > -200
							&& ((Actor) sprites
									.elementAt(i)).posY
									- cameraY < screenHeight
											+ 200) {
						hero.updateEntities(i);
					}

					// Patrol actors leave the list in action 26. The i-- keeps the loop on the
					// element that slid into this slot.
					if (((Actor) sprites.elementAt(i)).typeId == 4) {
						PatrolEnemy patrol = (PatrolEnemy) sprites.elementAt(i);
						if (patrol.action == 26) {
							sprites.removeElementAt(i);
							i--;
							spriteCount--;
						} else {
							patrol.updateBehavior();
						}
					} else {
						// Every entry that is not a patrol actor is cast to Monster, so the list
						// may hold only those two kinds.
						Monster m = (Monster) sprites.elementAt(i);
						if (m.active) {
							m.updateMovement();
						}
						m.move();
						m.update();
						// Type 7 leaves the list quietly when an action 4 to 6 animation ends.
						// When action 8 ends it also drops the boss bar images, then opens the
						// result menu if bossDefeated is set or otherwise loads the next level in
						// mode 1.
						if (m.typeId == 7) {
							if ((m.action == 4 || m.action == 5 || m.action == 6)
									&& m.animEnded) {
								sprites.removeElementAt(i);
								i--;
							} else if (m.action == 8
									&& m.animEnded) {
								sprites.removeElementAt(i);
								i--;
								bossHpImages[0] = null;
								bossHpImages[1] = null;
								bossHpImages = null;
								if (bossDefeated) {
									setState(STATE_RESULT_MENU);
									gameMenu.state = 8;
								} else {
									setState(STATE_LOADING);
									mode = 1;
								}
							}
						} else if (m.typeId == 8) {
							if (m.action == 1) {
								if (m.animEnded) {
									sprites.removeElementAt(i);
									i--;
								}
							} else if (m.action == 3
									&& m.animEnded) {

								sprites.removeElementAt(i);
								i--;
								bossHpImages[0] = null;
								bossHpImages[1] = null;
								bossHpImages = null;
								if (levelIndex == 15) {
									setState(STATE_GAME_CLEAR);
								} else {
									setState(STATE_LOADING);
									mode = 1;
								}
							}
						} else {
							// Other monsters leave the list when an action 6 or 8 animation ends.
							if (m.action == 6 || m.action == 8) {
								if (m.animEnded) {
									sprites.removeElementAt(i);
									i--;
								}
							}
						}
					}
				}

				// Trigger tiles are checked after everything has moved, using the hero's new
				// position.
				checkMapEvent();
				backgroundFrame++;
				if (backgroundFrame >= frames[4].indexFrames[0].length) {
					backgroundFrame = 0;
				}
				if (shaking) {
					updateShake();
				}
				followCamera(cameraTarget);
				break;
			case STATE_PAUSE_MENU:

				break;
			case STATE_GAME_CLEAR:

				break;
		}
	}

	/**
	 * Only sets the content. paint draws the box while textVisible is true, and drawTextBox
	 * discards textBox after closing, so the next call builds a new one.
	 */
	public void showText(String msg, int x, int y) {
		if (textBox == null) {
			textBox = new WrappedText(font);
		}
		textBox.setContent(msg, x, y);
		savedTextTimer = textTimer;
	}

	/**
	 * Animates and draws the dialogue box, growing the clip and border from the box's center as
	 * transitionStep rises. At step 0 with a 320-wide view the border is x 140, width 40 and
	 * height 0; at step 6 it is x 10, width 130 * 2 + 40 = 300 and the full text height, matching
	 * the filled rectangle.
	 */
	public void drawTextBox(Graphics g) {
		g.setColor(0);

		g.setClip(centerX - (screenWidth / 2 - 30) * transitionStep / 6 - 20 + offsetX, textY
				+ (textBox.lineHeight + 2) * textBox.lineCount / 2
				- (textBox.lineHeight + 2) * textBox.lineCount / 2
						* transitionStep / 6, (screenWidth / 2 - 30)
								* transitionStep / 3 + 40, (textBox.lineHeight + 2)
										* textBox.lineCount / 2 * transitionStep / 3);
		g.fillRect(10 + offsetX, textY,
				screenWidth - 60 + 40, (textBox.lineHeight + 2)
						* textBox.lineCount);

		g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
		g.setColor(16514786);
		g.drawRect(centerX - (screenWidth / 2 - 30) * transitionStep / 6 - 20 + offsetX, textY
				+ (textBox.lineHeight + 2) * textBox.lineCount / 2
				- (textBox.lineHeight + 2) * textBox.lineCount / 2
						* transitionStep / 6, (screenWidth / 2 - 30)
								* transitionStep / 3 + 40, (textBox.lineHeight + 2)
										* textBox.lineCount / 2 * transitionStep / 3);
		// 0: box opening, 1: text shown, 2: box closing
		if (transitionState == 0) {
			transitionStep += 2;
			if (transitionStep >= 6) {
				transitionState = 1;
			}
		} else if (transitionState == 1) {
			g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
			textBox.drawVisibleText(g, 12,
					textY + 2, textBox.lineHeight + 2, textY,
					(textBox.lineHeight + 2) * textBox.lineCount, 0);
			// A tip sets textTimer to 0, and it counts the frames shown until holdTime is reached and
			// the box starts closing. -1 (a scene's dialogue) or a holdTime of -1 (a tip waiting for
			// its key) keeps it open.
			if (textTimer >= 0 && holdTime > 0 && textTimer++ >= holdTime) {
				transitionState = 2;
				textTimer = -1;
			}
		} else if (transitionState == 2) {
			// Closing shrinks the box one step per frame; at the end the text is dropped and
			// textVisible is cleared.
			transitionStep--;
			if (transitionStep < 0) {
				transitionStep = 0;
				transitionState = 0;
				textVisible = false;
				textBox = null;
				textTimer = -1;
			}
		}
	}

	/**
	 * Sweeps black across the view from the left: thin strips lead a 295 px solid block spanning
	 * curtainX - 400 to curtainX - 105. It moves 30 px per painted frame, so from 0 it passes 360
	 * on the 13th frame and ends the level.
	 */
	public void drawCurtain(Graphics g) {
		g.setColor(0);
		g.fillRect(curtainX - 2 + offsetX, 0, 2, screenHeight);
		g.fillRect(curtainX - 8 + offsetX, 0, 4, screenHeight);
		g.fillRect(curtainX - 15 + offsetX, 0, 5, screenHeight);
		g.fillRect(curtainX - 40 + offsetX, 0, 15, screenHeight);
		g.fillRect(curtainX - 50 + offsetX, 0, 5, screenHeight);
		g.fillRect(curtainX - 55 + offsetX, 0, 2, screenHeight);
		g.fillRect(curtainX - 65 + offsetX, 0, 4, screenHeight);
		g.fillRect(curtainX - 85 + offsetX, 0, 15, screenHeight);
		g.fillRect(curtainX - 105 + offsetX, 0, 16, screenHeight);

		g.fillRect(curtainX - 400 + offsetX, 0, 295, screenHeight);

		curtainX += 30;
		if (curtainX > 360) {
			curtainX = 0;
			mode = 0;
			sound.stop();
			// A dead hero goes to the result menu with menu state 8. Otherwise the next level
			// loads, with levelIndex advancing because firstRunDone is already set.
			if (hero.hp == 0) {
				setState(STATE_RESULT_MENU);
				gameMenu.state = 8;
			} else {
				setState(STATE_LOADING);
			}
			endingFlag = false;
		}
	}

	/**
	 * Reveals hpImage in proportion to hp by clipping to w * hp / maxHp and shifting the image
	 * left by the hidden part. For example, w 84 and hp 50 of 100 give a 42 px clip with the image
	 * drawn at tx - 42. maxHp must be non-zero, and the clip stays narrowed afterward.
	 */
	public void drawHpBar(Graphics g, Actor sprite, int tx, int ty, int w) {
		g.setClip(tx, ty, w * sprite.hp / sprite.maxHp, 20);
		g.drawImage(hpImage, tx - (w - w * sprite.hp / sprite.maxHp), ty, 0);

	}

	/**
	 * Draws six 1 px lines in bar shades whose length is w * hp / maxHp; for example, 30 * 40 /
	 * 100 gives 12 px.
	 */
	public void drawHitStripes(Graphics g, Actor sprite, int tx, int ty, int w) {
		g.setColor(2232069);
		g.drawLine(tx, ty, tx + w * sprite.hp
				/ sprite.maxHp, ty);

		g.setColor(12143699);
		g.drawLine(tx, ty + 1, tx + w * sprite.hp
				/ sprite.maxHp, ty + 1);

		g.setColor(7409928);
		g.drawLine(tx, ty + 2, tx + w * sprite.hp
				/ sprite.maxHp, ty + 2);

		g.drawLine(tx, ty + 3, tx + w * sprite.hp
				/ sprite.maxHp, ty + 3);

		g.setColor(1705485);
		g.drawLine(tx, ty + 4, tx + w * sprite.hp
				/ sprite.maxHp, ty + 4);

		g.setColor(2232069);
		g.drawLine(tx, ty + 5, tx + w * sprite.hp
				/ sprite.maxHp, ty + 5);

	}

	/**
	 * Works like drawHpBar with energy over maxEnergy, so maxEnergy must be non-zero.
	 */
	public void drawMpBar(Graphics g, Actor sprite, int tx, int ty, int w) {
		g.setClip(tx, ty, w * sprite.energy
				/ sprite.maxEnergy, 20);
		g.drawImage(mpImage, tx - (w - w * sprite.energy
				/ sprite.maxEnergy), ty, 0);

	}

	/**
	 * Starts closing a fully open text box. It ignores stage and does nothing while the box is
	 * opening or closing.
	 */
	public void resetTransition(int stage) {
		if (transitionState == 1) {
			transitionState = 2;
			frameCounter = 0;
		}

	}

	/**
	 * Reads the 16 px tile under the hero; codes above 10 are trigger zones passed to the script.
	 * For example, a hero at (100, 200) reads tiles[12][6], and the trigger repeats each tick
	 * while the hero stands there.
	 */
	public void checkMapEvent() {
		byte code = map.tiles[hero.posY
				/ 16][hero.posX / 16];
		if (code > 10) {
			controller.onZone(code);
		}

	}

	/**
	 * Turns touches into the key codes keyPressed handles. Touch mode tests the side-panel buttons
	 * of the 640x360 layout one after another, so the last match wins. Otherwise a keypad strip
	 * near the bottom of a 240x320 screen is used. A touch outside every region sends 0.
	 */
	protected void pointerPressed(int x, int y) {
		if (this.touchMode) {
			super.pointerPressed(x, y);

			int a = 0;
			if (x > 35 && x < 125 && y > 290 && y < 340) {
				a = KEY_SOFT_LEFT;
			}
			if (x > 515 && x < 605 && y > 290 && y < 340) {
				a = KEY_SOFT_RIGHT;
			}
			if (x > 520 && x < 600 && y > 170 && y < 230) {
				a = KEY_NUM0;
			}
			if (x > 520 && x < 600 && y > 60 && y < 120) {
				a = KEY_NUM5;
			}
			if (x > 55 && x < 105 && y > 71 && y < 115) {
				a = KEY_UP;
			}
			if (x > 55 && x < 105 && y > 115 && y < 209) {
				a = KEY_DOWN;
			}
			if (x > 11 && x < 55 && y > 115 && y < 165) {
				a = KEY_LEFT;
			}
			if (x > 105 && x < 149 && y > 115 && y < 165) {
				a = KEY_RIGHT;
			}
			keyPressed(a);
		} else {
			int a = 0;
			if (x < 50 && x > 0 && y > 262 && y < 320) {
				a = KEY_SOFT_LEFT;
			} else if (x < 240 && x > 185 && y > 262 && y < 320) {
				a = KEY_SOFT_RIGHT;
			} else if (x < 70 && x > 50 && y > 292 && y < 320) {
				a = KEY_UP;
			} else if (x < 95 && x > 75 && y > 292 && y < 320) {
				a = KEY_DOWN;
			} else if (x < 120 && x > 100 && y > 292 && y < 320) {

				a = KEY_LEFT;
			} else if (x < 145 && x > 125 && y > 292 && y < 320) {
				a = KEY_RIGHT;
			} else if (x < 170 && x > 150 && y > 292 && y < 320) {
				a = KEY_NUM1;
			} else if (x < 195 && x > 175 && y > 292 && y < 320) {
				a = KEY_NUM3;
			} else if (x < 70 && x > 50 && y > 262 && y < 290) {
				a = KEY_NUM5;
			} else if (x < 95 && x > 75 && y > 262 && y < 290) {
				a = KEY_NUM9;
			} else if (x < 120 && x > 100 && y > 262 && y < 290) {
				a = KEY_STAR;
			} else if (x < 145 && x > 125 && y > 262 && y < 290) {
				a = KEY_NUM0;
			} else if (x < 195 && x > 175 && y > 262 && y < 290) {
				a = KEY_NUM7;
			}
			keyPressed(a);
		}
	}

	/**
	 * Uses the same regions as pointerPressed, so a release reaches keyReleased with the code its
	 * press produced.
	 */
	protected void pointerReleased(int x, int y) {
		if (this.touchMode) {
			super.pointerReleased(x, y);
			int a = 0;
			if (x > 35 && x < 125 && y > 290 && y < 340) {
				a = KEY_SOFT_LEFT;
			}
			if (x > 515 && x < 605 && y > 290 && y < 340) {
				a = KEY_SOFT_RIGHT;
			}
			if (x > 520 && x < 600 && y > 170 && y < 230) {
				a = KEY_NUM0;
			}
			if (x > 520 && x < 600 && y > 60 && y < 120) {
				a = KEY_NUM5;
			}
			if (x > 55 && x < 105 && y > 71 && y < 115) {
				a = KEY_UP;
			}
			if (x > 55 && x < 105 && y > 115 && y < 209) {
				a = KEY_DOWN;
			}
			if (x > 11 && x < 55 && y > 115 && y < 165) {
				a = KEY_LEFT;
			}
			if (x > 105 && x < 149 && y > 115 && y < 165) {
				a = KEY_RIGHT;
			}
			keyReleased(a);
		} else {
			int a = 0;
			if (x < 50 && x > 0 && y > 262 && y < 320) {
				a = KEY_SOFT_LEFT;
			} else if (x < 240 && x > 185 && y > 262 && y < 320) {
				a = KEY_SOFT_RIGHT;
			} else if (x < 70 && x > 50 && y > 292 && y < 320) {
				a = KEY_UP;
			} else if (x < 95 && x > 75 && y > 292 && y < 320) {
				a = KEY_DOWN;
			} else if (x < 120 && x > 100 && y > 292 && y < 320) {

				a = KEY_LEFT;
			} else if (x < 145 && x > 125 && y > 292 && y < 320) {
				a = KEY_RIGHT;
			} else if (x < 170 && x > 150 && y > 292 && y < 320) {
				a = KEY_NUM1;
			} else if (x < 195 && x > 175 && y > 292 && y < 320) {
				a = KEY_NUM3;
			} else if (x < 70 && x > 50 && y > 262 && y < 290) {
				a = KEY_NUM5;
			} else if (x < 95 && x > 75 && y > 262 && y < 290) {
				a = KEY_NUM9;
			} else if (x < 120 && x > 100 && y > 262 && y < 290) {
				a = KEY_STAR;
			} else if (x < 145 && x > 125 && y > 262 && y < 290) {
				a = KEY_NUM0;
			} else if (x < 195 && x > 175 && y > 262 && y < 290) {
				a = KEY_NUM7;
			}
			keyReleased(a);
		}
	}

	protected void keyPressed(int keyCode) {
		// map letter keys of QWERTY devices onto keypad codes
		if (useKeyMap) {
			switch (keyCode) {
				case 102:
					keyCode = KEY_LEFT;
					break;
				case 114:
					keyCode = KEY_NUM1;
					break;
				case 116:
					keyCode = KEY_UP;
					break;
				case 118:
					keyCode = KEY_NUM7;
					break;
				case 121:
					keyCode = KEY_NUM3;
					break;
				case 98:
					keyCode = KEY_DOWN;
					break;
				case 109:
					keyCode = KEY_NUM0;
					break;
				case 110:
					keyCode = KEY_NUM9;
					break;
				case 106:
					keyCode = KEY_POUND;
					break;
				case 117:
					keyCode = KEY_STAR;
					break;

				case 104:
					keyCode = KEY_RIGHT;
					break;
				case 103:
					keyCode = KEY_FIRE;
					break;

			}
		}
		// lastKey holds the mapped code until keyReleased clears it.
		this.lastKey = keyCode;
		switch (state) {
			case STATE_SOUND_PROMPT:

				// The left soft key enables music and starts the MIDI player, and either soft key
				// goes to the title. Any key in this state drops the logo image.
				if (keyCode == KEY_SOFT_LEFT) {
					setState(STATE_TITLE);
					musicStarted = true;
					sound.start();

				} else if (keyCode == KEY_SOFT_RIGHT) {
					setState(STATE_TITLE);
				}
				logoImage = null;
				break;
			case STATE_TITLE:

				firstMenu.handleKey(keyCode);
				break;
			case STATE_LOADING:

				break;
			case STATE_INTRO:

				// The right soft key skips a page. On page 0 it also loads the second page's text,
				// and on page 1 it moves introStep to 2 so update leaves the intro.
				if (keyCode == KEY_SOFT_RIGHT) {
					if (introStep == 0) {
						dialogText.setContent(" 一些没有被恶魔控制的幸存者，组成了联军，发誓要消灭恶魔替被迷惑的人报仇，虽然联军开始时候声势浩大，但随着行军的推进，浅浅的有一部分人信仰开始动摇，离恶魔越近，联军的人数越少，最后只剩下罗杰一个人，但信念支撑这他要完成这个不可能完成的任务",
								screenWidth - 20, 0);
					}
					textStep = 1;
					introStep++;
				}

				break;
			case STATE_PLAYING:

				// Player keys are ignored while the script runs.
				if (controller.finished) {
					return;
				}
				if (keyCode == KEY_NUM4 || keyCode == KEY_LEFT) {
					moveDirection = DIR_LEFT;
				} else if (keyCode == KEY_NUM6 || keyCode == KEY_RIGHT) {
					moveDirection = DIR_RIGHT;
				}
				hero.onKeyPressed(keyCode);
				break;
			case STATE_PAUSE_MENU:

				gameMenu.handleKey(keyCode);
				break;
			case STATE_RESULT_MENU:

				gameMenu.handleKey(keyCode);
				break;
			// Any key on the clear screen rebuilds the title menu, tears the level down through
			// resetGame and restarts the title music.
			case STATE_GAME_CLEAR:
				MapLoader loader = new MapLoader();

				loader.load("/firstscreen");
				firstMenu = new MenuScreen(new Sprite(
						loader, 0), midlet, (byte) 1);
				setState(STATE_TITLE);
				gameMenu.clearMap();
				resetGame();
				sound.close();
				sound.load("/mid/0.mid", -1);
				if (musicStarted) {
					sound.start();
				}
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		lastKey = 0;
		// A letter key is released under the keypad code that keyPressed maps it to.
		int letter = useKeyMap ? "frtvybmnjuhg".indexOf(keyCode) : -1;
		if (letter >= 0) {
			// The array follows the order of the letters in the string. For example, a released
			// 'h' (index 10) becomes KEY_RIGHT, matching case 104 in keyPressed; non-letter codes
			// give -1 and pass through unchanged.
			keyCode = new int[] {KEY_LEFT, KEY_NUM1, KEY_UP, KEY_NUM7, KEY_NUM3, KEY_DOWN, KEY_NUM0, KEY_NUM9,
					KEY_POUND, KEY_STAR, KEY_RIGHT, KEY_FIRE}[letter];
		}
		switch (state) {
			case STATE_SOUND_PROMPT:

				break;
			case STATE_PLAYING:

				if (controller.finished) {
					return;
				}
				// Releasing either horizontal key clears the held direction, even when it is not
				// the direction being held.
				if (moveDirection != 0) {
					if (keyCode == KEY_NUM6 || keyCode == KEY_RIGHT) {
						moveDirection = 0;
					} else if (keyCode == KEY_NUM4 || keyCode == KEY_LEFT) {
						moveDirection = 0;
					}
				}
				if (keyCode == KEY_NUM2 || keyCode == KEY_UP) {

				} else if (keyCode == KEY_NUM4 || keyCode == KEY_LEFT) {
					// Action 1 returns to action 0 on release, and velocity is kept during actions
					// 20 and 14.
					if (hero.action == 1) {
						hero.setState(0);
					}
					if (hero.action != 20
							&& hero.action != 14) {
						hero.velX = 0;
					}
				} else if (keyCode == KEY_NUM6 || keyCode == KEY_RIGHT) {

					if (hero.action == 1) {
						hero.setState(0);
					}
					if (hero.action != 20
							&& hero.action != 14) {
						hero.velX = 0;
					}
				} else if (keyCode == KEY_NUM8 || keyCode == KEY_DOWN) {

				} else if (keyCode == KEY_NUM5 || keyCode == KEY_FIRE) {
					hero.attackHeld = false;
				}
				break;
		}
	}

	/**
	 * Sets the hero's velX to 10 or -10 only while the hero is in action 1 or 2; in other actions
	 * the velocity is left as it is.
	 */
	protected void applyMoveKeys() {
		if (moveDirection == DIR_RIGHT) {

			if (hero.action == 1 || hero.action == 2) {
				hero.velX = 10;

			}
		}
		if (moveDirection == DIR_LEFT) {

			if (hero.action == 1 || hero.action == 2) {
				hero.velX = -10;

			}
		}
	}

	protected void idleHook() {
	}

	/**
	 * Every state change restarts frameTick. In touch layout on a pointer device, play uses a 262
	 * px tall area (320 - 58) and other states the full 320, with centerY following.
	 */
	protected void setState(byte s) {
		state = s;
		frameTick = 0;
		// in touch layout the playing state leaves room for the on-screen bar
		if (touchLayout) {
			if (state == STATE_PLAYING) {
				if (hasPointerEvents()) {
					screenHeight = 320
							- bottomBarHeight;
					centerY = screenHeight / 2;
				}
			} else {
				if (hasPointerEvents()) {
					screenHeight = 320;
					centerY = screenHeight / 2;
				}
			}
		}

	}

	protected void hideNotify() {
		super.hideNotify();
	}

	/**
	 * Drops all level objects so the next load starts from level 0 with firstRunDone false. frames
	 * is nulled too, so it must be allocated again before loadStage(1) runs.
	 */
	public void resetGame() {
		levelIndex = 0;
		firstRunDone = false;
		for (int i = 0; i < frames.length; i++) {
			frames[i] = null;
		}
		frames = null;
		hero = null;
		sprites = null;

		gameMenu.clearMap();
		gameMenu = null;
		if (map != null) {
			map.unloadMap();
			map = null;
		}

		cameraTarget = null;
		controller = null;
	}

	/**
	 * Each pass ticks update, sleeps out the rest of frameDelay and requests a repaint of the
	 * view. MIDP repaint requests are asynchronous, so paint runs on the UI thread after update
	 * returns.
	 */
	public void run() {
		while (!exiting) {
			long startTime = System.currentTimeMillis();
			frameTick++;
			if (frameTick > 1000) {
				frameTick = 0;
			}
			update();
			long endTime = System.currentTimeMillis();
			long timeSpent = endTime - startTime;
			try {
				if (timeSpent < frameDelay) {
					Thread.sleep(frameDelay - timeSpent);
				}
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			repaint(0 + offsetX, 0, screenWidth, screenHeight);
		}
	}

	public void focusCamera(Actor sprite) {
		// Snaps the camera without easing. x is clamped between 0 and mapWidth - screenWidth, e.g.
		// posX 500 on a 1000 px map gives 340. y keeps the sprite 48 px above the bottom edge and
		// is clamped the same way.
		if (sprite.posX <= centerX) {
			cameraX = 0;
		} else if (sprite.posX > map.mapWidth
				- centerX) {
			cameraX = map.mapWidth - screenWidth;
		} else {
			cameraX = sprite.posX - centerX;
		}
		if (sprite.posY <= screenHeight - 48) {
			cameraY = 0;
		} else if (sprite.posY > map.mapHeight - 48) {
			cameraY = map.mapHeight - screenHeight;
		} else {
			cameraY = sprite.posY - (screenHeight - 48);
		}
	}

	public void followCamera(Actor sprite) {
		// move toward the target by at most one step per frame, then clamp to the map
		if (cameraX
				+ centerX
				- cameraOffsetX - sprite.posX >= cameraStepX) {
			cameraX -= cameraStepX;
		} else if (cameraX + centerX
				- cameraOffsetX - sprite.posX < -cameraStepX) {
			cameraX += cameraStepX;
		} else {
			cameraX = sprite.posX
					- (centerX - cameraOffsetX);
		}

		if (cameraX > map.mapWidth
				- screenWidth) {
			cameraX = map.mapWidth - screenWidth;
		} else if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraY + screenHeight
				- cameraOffsetY - sprite.posY >= cameraStepY) {
			cameraY -= cameraStepY;
		} else if (cameraY + screenHeight
				- cameraOffsetY - sprite.posY < -cameraStepY) {
			cameraY += cameraStepY;
		} else {
			cameraY = sprite.posY
					- (screenHeight - cameraOffsetY);
		}

		if (cameraY > map.mapHeight
				- screenHeight) {
			cameraY = map.mapHeight - screenHeight;
		} else if (cameraY < 0) {
			cameraY = 0;
		}
	}

	/**
	 * Fills the next row of the effects ring; effects must already exist from loadStage(1).
	 * nextInt() % 10 gives jitter from -9 to 9. Type 1 needs target to be an index in sprites that
	 * holds a Monster, and type 2 ignores target.
	 */
	static void spawnEffect(int type, int target, int value, int kind) {
		Random rnd = new Random();
		effects[effectIndex][0] = type;
		effects[effectIndex][1] = target;
		effects[effectIndex][2] = value;
		effects[effectIndex][3] = kind;
		effects[effectIndex][4] = rnd.nextInt() % 10;
		effects[effectIndex][5] = rnd.nextInt() % 10;
		effects[effectIndex][7] = 1;
		effectIndex++;
		// The wrap happens at effects.length - 1, that is 19, so rows 0 to 18 take new spawns and
		// a full ring overwrites rows in order.
		if (effectIndex >= effects.length - 1) {
			effectIndex = 0;
		}

	}

	private void drawEffects(Graphics g) {
		int nx = 0, ny = 0;
		// type 1 floats above a monster, type 2 above the hero
		for (int index = 0; index < effects.length; index++) {
			if (effects[index][0] == 1) {
				nx = ((Monster) sprites.elementAt(effects[index][1]))
						.posX
						- cameraX + shakeOffsetX
						+ effects[index][4]
						+ offsetX;
				ny = ((Monster) sprites.elementAt(effects[index][1]))
						.posY - cameraY + shakeOffsetY
						- 80 + effects[index][5];
				g.setColor(16711680);
				if (effects[index][3] == 1) {
					if (effects[index][6] < 3) {

					}
					drawDigits(g, numberImages[0], nx, ny,
							effects[index][2],
							numberImages[0].getWidth()
									/ 10,
							numberImages[0].getHeight());
				} else {
					drawDigits(g, numberImages[0], nx, ny,
							effects[index][2],
							numberImages[0].getWidth()
									/ 10,
							numberImages[0].getHeight());
				}
				// Each frame the number rises 8 px and ages by one. Starting at age 0, it is drawn
				// 7 times before the row is freed.
				effects[index][5] -= 8;
				effects[index][6]++;
				if (effects[index][6] > 6) {
					effects[index][0] = 0;
					effects[index][6] = 0;
				}
			} else {

				if (effects[index][0] == 2) {
					nx = hero.posX - cameraX
							+ effects[index][4];
					ny = hero.posY
							- cameraY
							- 80 + effects[index][5];
					g.setColor(16711680);
					if (effects[index][3] == 1) {
						if (effects[index][6] < 3) {
						}
						drawDigits(
								g,
								numberImages[0],
								nx,
								ny,
								effects[index][2],
								numberImages[0].getWidth()
										/ 10,
								numberImages[0].getHeight());
					} else {
						drawDigits(
								g,
								numberImages[0],
								nx,
								ny,
								effects[index][2],
								numberImages[0].getWidth()
										/ 10,
								numberImages[0].getHeight());
					}
					effects[index][5] -= 8;
					effects[index][6]++;
					if (effects[index][6] > 6) {
						effects[index][0] = 0;
						effects[index][6] = 0;
					}
				}
			}
		}
	}

	/**
	 * Draws the width-by-height region at (xSrc, ySrc) of the image at (x, y) by clipping to the
	 * target rectangle and shifting the image back by the source offset, then restores the view
	 * clip. The shift assumes a top-left anchor, which every call here passes.
	 */
	private void drawImageClipped(Graphics g, Image image, int x, int y, int xSrc, int ySrc, int width, int height, int anchor) {

		g.setClip(x, y, width, height);
		g.drawImage(image, x - xSrc, y - ySrc, anchor);
		g.setClip(0 + offsetX, 0, screenWidth, screenHeight);
	}

	// draws the number right to left, one digit cell of the strip per step
	private void drawDigits(Graphics g, Image matrix, int x, int y, int value, int width, int height) {
		// The do-while draws at least one digit, so 0 shows as a single 0. For example, 305 draws
		// 5 at x, 0 at x - width and 3 at x - 2 * width.
		do {
			drawImageClipped(g, matrix, x, y, width * (value % 10),
					0, width, height, ANCHOR_TOP_LEFT);
			x -= width;
		} while ((value /= 10) != 0);
	}

	/**
	 * For example, startShake(3, 0, 4) makes updateShake produce the offsets -3, 3, -3, 3 over
	 * four ticks.
	 */
	public void startShake(int x, int y, int time) {
		shaking = true;
		shakeX = x;
		shakeY = y;
		shakeTime = time;
	}

	public void stopShake() {
		shaking = false;
		shakeX = 0;
		shakeY = 0;
		shakeTime = 0;
	}

	public void updateShake() {
		if (shakeTime > 0) {
			shakeX *= -1;
			shakeY *= -1;
			shakeOffsetX = shakeX;
			shakeOffsetY = shakeY;
			shakeTime--;
		} else if (shakeTime == 0) {
			shaking = false;
			shakeX = 0;
			shakeY = 0;
		}
	}
}
