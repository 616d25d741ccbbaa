/*
 * Wraps the GameScreen of a new MainMidlet so tests call update and paint themselves on a 320 by
 * 240 image. exiting is set before the MIDlet is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The real game under test: MainMidlet in the headless emulator with its loop thread stopped,
 * driven one frame (update and paint) at a time.
 */
final class Game {
	final GameScreen canvas;
	private final Graphics g;

	Game() {
		Emulator.boot();
		GameScreen.exiting = true;
		canvas = new MainMidlet().canvas;
		g = Image.createImage(320, 240).getGraphics();
	}

	/** Loads a level as a new game's loading state does, then plays it. */
	void play(int level) {
		// Fresh sprite slots and a new TriggerScript come before the stages, which are loaded 1 to
		// 6 in order.
		canvas.frames = new Sprite[10];
		canvas.controller = new TriggerScript(canvas, 50);
		canvas.mode = 1;
		canvas.levelIndex = level;
		canvas.firstRunDone = true;
		for (int stage = 1; stage <= 6; stage++) {
			canvas.loadStage(stage);
		}
		canvas.transitionTimer = 0;
		canvas.setState(GameScreen.STATE_PLAYING);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.update();
			canvas.paint(g);
		}
	}

	/**
	 * The key is held for exactly one frame.
	 */
	void key(int code) {
		canvas.keyPressed(code);
		frames(1);
		canvas.keyReleased(code);
	}
}
