/*
 * Loads all 16 levels through Game.play and checks the map and sprite data the game code relies
 * on: ground at x 100, exits far from it, flat floors under bosses, doors linked to role 3. found
 * gathers every type, role and tile code seen in any level, to show each one is used somewhere.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class LevelsTest {
	private final Game game = new Game();
	private final GameScreen canvas = game.canvas;

	private void load(int level) {
		game.play(level);
	}

	/** The first non-empty tile at or below (x, y). */
	private int groundBelow(int x, int y) {
		// No end bound: a column with no non-zero tile below y runs past the grid and throws.
		for (int row = y / 16; ; row++) {
			if (canvas.map.tiles[row][x / 16] != 0) {
				return canvas.map.tiles[row][x / 16];
			}
		}
	}

	@Test
	public void everyLevelLoadsWithWhatItsCodeNeeds() {
		Set found = new HashSet();
		int previousExit = -1;
		for (int n = 0; n < 16; n++) {
			load(n);
			// Tile code 1 is the ground looked for below (100, 100).
			assertEquals("level " + n, 1, groundBelow(100, 100));
			int exit = -1;
			for (int i = 0; i < canvas.sprites.size(); i++) {
				Actor s = (Actor) canvas.sprites.elementAt(i);
				// Actors of typeId 4 are recorded by role, all others by typeId.
				found.add(s.typeId == 4 ? "role" + s.role : "type" + s.typeId);
				if (s.typeId == 4 && s.role == 5) {
					exit = s.posX;
				}
				if (s.typeId == 4 && s.role == 9 && n > 0) {
					assertNotNull("jars spawn hoplites, level " + n, canvas.frames[5]);
				}
			}
			for (int row = 0; row < canvas.map.tiles.length; row++) {
				for (int col = 0; col < canvas.map.tiles[row].length; col++) {
					found.add("tile" + canvas.map.tiles[row][col]);
				}
			}
			// The last level's exit x must have ground at y 191 here, and this exit must lie more
			// than 100 px from it. Levels 5 and 11 are exempt.
			if (previousExit >= 0 && n != 5 && n != 11) {
				assertEquals("ground at the last exit, level " + n, 1, groundBelow(previousExit, 191));
				assertTrue(Math.abs(exit - previousExit) > 100);
			}
			previousExit = exit;
			if (exit >= 0) {
				// An exit must lie more than 300 px from x 100.
				assertTrue(Math.abs(exit - 100) > 300);
			}
		}
		String[] needed = {"type5", "type6", "type7", "type8", "tile2", "tile3", "tile4"};
		for (int i = 0; i < needed.length; i++) {
			assertTrue(needed[i], found.contains(needed[i]));
		}
		for (int role = 0; role <= 13; role++) {
			// Every role from 0 to 13 except 11 must appear.
			assertTrue("role " + role, role == 11 || found.contains("role" + role));
		}
		for (int zone = 0; zone <= 30; zone++) {
			// Zones started by code rather than by a tile.
			String byCode = " 0 7 13 14 15 16 22 23 24 26 29 30 ";
			// Zone z is started by tile code 11 + z, so zone 3 needs tile 14.
			assertTrue("zone " + zone, byCode.indexOf(" " + zone + " ") >= 0 || found.contains("tile" + (11 + zone)));
		}
	}

	@Test
	public void bossesDoorsAndSceneActorsSitWhereTheScriptsLook() {
		// Each entry is {level, boss typeId, y}. Every y is a row's last pixel: 559 puts row 34
		// empty above ground row 35.
		int[][] bosses = {{4, 7, 559}, {10, 8, 575}, {15, 8, 527}};
		for (int i = 0; i < bosses.length; i++) {
			load(bosses[i][0]);
			assertEquals(bosses[i][1], ((Monster) canvas.sprites.elementAt(canvas.spriteCount)).typeId);
			int y = bosses[i][2];
			for (int col = 1; col < canvas.map.tiles[0].length - 1; col++) {
				assertEquals(0, canvas.map.tiles[y / 16][col]);
				assertEquals(1, canvas.map.tiles[(y + 1) / 16][col]);
			}
		}
		// Each entry is {level, sprite index}. That door (role 4) needs some role-3 actor among
		// the first spriteCount entries with its formation.
		int[][] doors = {{1, 6}, {9, 2}, {11, 8}};
		for (int i = 0; i < doors.length; i++) {
			load(doors[i][0]);
			PatrolEnemy door = (PatrolEnemy) canvas.sprites.elementAt(doors[i][1]);
			assertEquals(4, door.role);
			boolean linked = false;
			for (int j = 0; j < canvas.spriteCount; j++) {
				PatrolEnemy p = (PatrolEnemy) canvas.sprites.elementAt(j);
				linked |= p.role == 3 && p.formation == door.formationId;
			}
			assertTrue(linked);
		}
		load(0);
		// Level 0 has a Monster two places after the first monster slot.
		assertTrue(canvas.sprites.elementAt(canvas.spriteCount + 2) instanceof Monster);
	}

	@Test
	public void levelZeroIsPlayedIntoLevelOne() {
		// Same setup as Game.play, but from STATE_LOADING, so the game loads level 0 itself.
		canvas.frames = new Sprite[10];
		canvas.controller = new TriggerScript(canvas, 50);
		canvas.mode = 1;
		canvas.setState(GameScreen.STATE_LOADING);
		for (int t = 0; t < 1500 && canvas.levelIndex == 0; t++) {
			// Right is pressed only while playing, with no script running and the hero idle; 1500
			// frames are allowed.
			if (canvas.state == GameScreen.STATE_PLAYING && !canvas.controller.finished && canvas.hero.action == 0) {
				canvas.keyPressed(GameScreen.KEY_RIGHT);
			}
			game.frames(1);
		}
		assertEquals(1, canvas.levelIndex);
		assertTrue(canvas.controller.fired[0]);
	}
}
