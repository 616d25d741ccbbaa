/*
 * Plays the real GameScreen through the title menu, tips, input and death, one Game frame per
 * call, and asserts on its fields. Each test gets a new Game on the single emulator. Every wait
 * caps its frames so a stuck state ends in a failed assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.payment.PendingPayment;

public class GameScreenTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own MainMidlet.
	 */
	private final Game game = new Game();
	private final GameScreen canvas = game.canvas;

	/** Plays a level and lets the hero land. */
	private void play(int level) {
		game.play(level);
		// 30 frames let the hero drop onto the ground.
		game.frames(30);
	}

	private void frames(int n) {
		game.frames(n);
	}

	@Test
	public void newGameChargesTheActivationThenPlaysTheIntroIntoLevelZero() throws Exception {
		assertTrue(canvas.musicOn);
		canvas.keyPressed(GameScreen.KEY_SOFT_RIGHT);
		// Waits up to 40 frames for firstMenu.state to reach 0 before the menu takes a key.
		for (int i = 0; i < 40 && canvas.firstMenu.state != 0; i++) {
			frames(1);
		}
		canvas.keyPressed(GameScreen.KEY_FIRE);
		assertEquals(GameScreen.STATE_INTRO, canvas.state);
		// The activation (8 yuan, may wait) finds no channel that answers and is kept for later.
		for (int i = 0; i < 100 && canvas.musicOn; i++) {
			Thread.sleep(50);
		}
		Vector pending = AppContext.getInstance().getPendingPayments();
		assertEquals(8, ((PendingPayment) pending.lastElement()).getPrice());
		// The AppContext is shared and this class has no billing reset, so the entry is removed
		// here.
		pending.removeElement(pending.lastElement());
		// Two soft-right presses, then 70 frames for the intro and the load.
		canvas.keyPressed(GameScreen.KEY_SOFT_RIGHT);
		canvas.keyPressed(GameScreen.KEY_SOFT_RIGHT);
		frames(70);
		assertEquals(GameScreen.STATE_PLAYING, canvas.state);
		assertEquals(0, canvas.levelIndex);
		assertTrue(canvas.controller.finished);
	}

	@Test
	public void continueFromTheTitleStartsTheSavedLevel() {
		// The save as a level's loading writes it: any earlier record deleted, then the level's.
		if (!canvas.saveData.isEmpty()) {
			canvas.saveData.deleteStore();
		}
		// Level 5 with hp 80, the values the asserts read back.
		canvas.saveData.saveValues(5, 0, 80, 50, 0, 0);
		canvas.keyPressed(GameScreen.KEY_SOFT_RIGHT);
		for (int i = 0; i < 40 && canvas.firstMenu.state != 0; i++) {
			frames(1);
		}
		// Down moves the title menu's cursor from entry 1 (a new game) to entry 3 (继续).
		canvas.keyPressed(GameScreen.KEY_DOWN);
		canvas.keyPressed(GameScreen.KEY_FIRE);
		frames(70);
		assertEquals(GameScreen.STATE_PLAYING, canvas.state);
		assertEquals(5, canvas.levelIndex);
		assertEquals(80, canvas.hero.hp);
	}

	@Test
	public void keyTipStaysUntilItsKeyThenLeadsToTheNextTip() {
		play(1);
		// Zone 26 is triggered directly instead of by walking into it.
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
		// Zone 12's tip is up by frame 25 and gone by frame 60.
		canvas.controller.onZone(12);
		frames(25);
		assertTrue(canvas.textVisible);
		frames(35);
		assertTrue(!canvas.textVisible);
	}

	@Test
	public void releasingALetterKeyStopsTheWalkItStarted() {
		play(1);
		// On a QWERTY keypad h walks right, as the right key does.
		canvas.keyPressed('h');
		frames(3);
		// Three frames in, the walk has reached velX 10.
		assertEquals(10, canvas.hero.velX);
		canvas.keyReleased('h');
		frames(3);
		assertEquals(0, canvas.moveDirection);
		assertEquals(0, canvas.hero.velX);
	}

	@Test
	public void retryAfterDeathReloadsTheSameLevel() {
		play(2);
		// Zero hp plus endingFlag reach the result menu within 14 frames; fire there retries the
		// level with hp back to maxHp.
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

	@Test
	public void hangingHazardKillsAHeroWithTenHp() {
		play(1);
		// Level 1's hanging hazard (patrol role 1) hangs over x 1000; the hero jumps into it. The
		// swordsman near it is sent away, so only the hazard hurts.
		((Monster) canvas.sprites.elementAt(canvas.spriteCount)).posX = 300;
		canvas.hero.posX = 1000;
		canvas.focusCamera(canvas.hero);
		canvas.hero.hp = 10;
		// Up jumps, and the loop allows 40 frames for the death.
		game.key(GameScreen.KEY_UP);
		for (int i = 0; i < 40 && canvas.state != GameScreen.STATE_RESULT_MENU; i++) {
			frames(1);
		}
		assertEquals(0, canvas.hero.hp);
		assertEquals(GameScreen.STATE_RESULT_MENU, canvas.state);
		// Death leaves gameMenu in state 8, as MonsterTest also checks.
		assertEquals(8, canvas.gameMenu.state);
	}
}
