package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameScreenTest {
	private GameScreen canvas;
	private Graphics g;

	@Before
	public void startGame() {
		Emulator.boot();
		GameScreen.exiting = true;
		canvas = new MainMidlet().canvas;
		g = Image.createImage(320, 240).getGraphics();
	}

	/** Loads a level as a new game does, then lets the hero land. */
	private void play(int level) {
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
		frames(30);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.update();
			canvas.paint(g);
		}
	}

	@Test
	public void keyTipStaysUntilItsKeyThenLeadsToTheNextTip() {
		play(1);
		canvas.controller.onZone(26);
		frames(60);
		assertTrue(canvas.textVisible);
		assertTrue(canvas.textBox.text.startsWith("按5键"));
		canvas.keyPressed(GameScreen.KEY_NUM5);
		frames(1);
		canvas.keyReleased(GameScreen.KEY_NUM5);
		frames(40);
		assertTrue(canvas.textVisible);
		assertTrue(canvas.textBox.text.startsWith("按*键"));
	}

	@Test
	public void timedTipClosesAfterItsHoldTime() {
		play(1);
		canvas.controller.onZone(12);
		frames(10);
		assertTrue(canvas.textVisible);
		frames(50);
		assertTrue(!canvas.textVisible);
	}

	@Test
	public void retryAfterDeathReloadsTheSameLevel() {
		play(2);
		canvas.hero.hp = 0;
		canvas.endingFlag = true;
		frames(14);
		assertEquals(GameScreen.STATE_RESULT_MENU, canvas.state);
		canvas.keyPressed(GameScreen.KEY_FIRE);
		frames(70);
		assertEquals(GameScreen.STATE_PLAYING, canvas.state);
		assertEquals(2, canvas.levelIndex);
		assertEquals(canvas.hero.maxHp, canvas.hero.hp);
	}
}
