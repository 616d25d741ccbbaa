/*
 * Plays real levels with the hero placed by x. Frames are stepped until a monster's action, the
 * hero's hp or the level changes. play returns the entry at spriteCount, the first after the first
 * spriteCount sprites. Waits cap their frames so a stuck fight fails an assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MonsterTest {
	private final Game game = new Game();
	private final GameScreen canvas = game.canvas;

	/** Plays a level with the hero put at x, where it lands; returns the level's first monster. */
	private Monster play(int level, int x) {
		game.play(level);
		canvas.hero.posX = x;
		return (Monster) canvas.sprites.elementAt(canvas.spriteCount);
	}

	private void frame() {
		game.frames(1);
	}

	/** Waits until a monster's blow has made the hero invincible and it stands again, free to act. */
	private void heroRecovers() {
		// Up to 60 frames; stops once the hero is both invincible and idle (action 0).
		for (int i = 0; i < 60 && !(canvas.hero.invincible && canvas.hero.action == 0); i++) {
			frame();
		}
	}

	@Test
	public void monsterAttackHurtsTheHeroAndDeathEndsTheLevel() {
		// Level 2's hoplite stands at x 800 facing right, so it notices a hero at 840 and attacks.
		play(2, 840);
		for (int i = 0; i < 80 && canvas.hero.hp == 100; i++) {
			frame();
		}
		// One blow takes between 10 and 19 hp from 100.
		assertTrue(canvas.hero.hp >= 81 && canvas.hero.hp <= 90);
		// Action 15 follows a hit, and 16 follows death.
		assertEquals(15, canvas.hero.action);
		assertTrue(canvas.hero.invincible);

		// 5 hp makes the next blow fatal.
		canvas.hero.hp = 5;
		for (int i = 0; i < 80 && canvas.state == GameScreen.STATE_PLAYING; i++) {
			frame();
		}
		assertEquals(0, canvas.hero.hp);
		assertEquals(16, canvas.hero.action);
		assertEquals(GameScreen.STATE_RESULT_MENU, canvas.state);
		assertEquals(8, canvas.gameMenu.state);
	}

	@Test
	public void hopliteTakesDamageOnlyWhileStunnedThenDiesAndVanishes() {
		// The hero lands behind the hoplite, which faces away and does not notice it.
		Monster hoplite = play(2, 770);
		for (int i = 0; i < 30; i++) {
			frame();
		}
		// Key 5 strikes; the hoplite turns to action 4 but keeps its 60 hp, since it is not
		// stunned.
		game.key(GameScreen.KEY_NUM5);
		for (int i = 0; i < 10 && hoplite.action != 4; i++) {
			frame();
		}
		assertEquals(4, hoplite.action);
		assertEquals(60, hoplite.hp);

		// Back to fighting, it strikes; the hero then stuns it with the earthquake (key 0).
		heroRecovers();
		assertTrue(canvas.hero.hp < 100);
		// Key 0 stuns it, seen as action 13.
		game.key(GameScreen.KEY_NUM0);
		for (int i = 0; i < 10 && hoplite.action != 13; i++) {
			frame();
		}
		assertEquals(13, hoplite.action);
		// The hero must be idle again before the next key takes effect.
		for (int i = 0; i < 10 && canvas.hero.action != 0; i++) {
			frame();
		}
		// 5 hp means one hit kills: action 8, then removal from sprites.
		hoplite.hp = 5;
		game.key(GameScreen.KEY_NUM5);
		for (int i = 0; i < 10 && hoplite.hp > 0; i++) {
			frame();
		}
		assertEquals(0, hoplite.hp);
		assertEquals(8, hoplite.action);
		for (int i = 0; i < 10 && canvas.sprites.contains(hoplite); i++) {
			frame();
		}
		assertTrue(!canvas.sprites.contains(hoplite));
	}

	@Test
	public void kickFromTheSlideBoardHitsTheHopliteUnderIt() {
		// Level 3: walking onto the platform's tip, its leap (3) reaches the slide board, and the
		// board's tip asks for the kick (7) onto the hoplite below.
		Monster hoplite = play(3, 880);
		// Starting high, with the camera on the hero, sends it down onto the platform.
		canvas.hero.posY = 100;
		canvas.focusCamera(canvas.hero);
		for (int i = 0; i < 100 && hoplite.hp > 0; i++) {
			// Once the script is finished past step 5, the key asked for is pressed: 3 in zone 3,
			// 7 otherwise.
			if (canvas.controller.finished && canvas.controller.step > 5) {
				game.key(canvas.controller.zoneId == 3 ? GameScreen.KEY_NUM3 : GameScreen.KEY_NUM7);
			} else if (!canvas.controller.fired[3] && canvas.hero.action == 0) {
				canvas.keyPressed(GameScreen.KEY_RIGHT);
			}
			frame();
		}
		assertTrue(canvas.controller.fired[4]);
		assertEquals(0, hoplite.hp);
	}

	@Test
	public void beatingBoss1StartsZone14AndTheNextLevel() {
		Monster boss = play(4, 1800);
		// Level 4 opens with a scene (zone 13); the boss then attacks and drops a copy at the hero.
		for (int i = 0; i < 400 && canvas.sprites.size() == canvas.spriteCount + 1; i++) {
			frame();
		}
		Monster copy = (Monster) canvas.sprites.lastElement();
		assertEquals(7, copy.typeId);
		assertEquals(canvas.hero.posX, copy.posX);

		// 30 px from the boss, facing 0, so the next strike reaches it.
		canvas.hero.posX = boss.posX + 30;
		canvas.hero.setFacing(0);
		heroRecovers();
		// 1 hp so a single strike ends the fight.
		boss.hp = 1;
		game.key(GameScreen.KEY_NUM5);
		for (int i = 0; i < 10 && boss.hp > 0; i++) {
			frame();
		}
		assertEquals(8, boss.action);
		assertEquals(14, canvas.controller.zoneId);
		assertTrue(canvas.controller.finished);
		// Up to 300 frames for the script to move on to level 5.
		for (int i = 0; i < 300 && canvas.levelIndex == 4; i++) {
			frame();
		}
		assertEquals(5, canvas.levelIndex);
	}
}
