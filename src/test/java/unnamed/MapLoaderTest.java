/*
 * Reads the shipped /role resource through MapLoader into a Sprite and checks its counts. load on
 * a missing resource gives false instead of throwing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapLoaderTest {
	@Test
	public void readsAShippedSheetIntoASprite() {
		Emulator.boot();
		MapLoader loader = new MapLoader();
		assertTrue(loader.load("/role"));
		Sprite hero = new Sprite(loader, 0);
		assertEquals(29, hero.frameCount);
		assertEquals(38, hero.indexFrames[28].length);
		// Frame 1 holds the hit box and the attack box: 12 shorts.
		assertEquals(12, hero.vertexFrames[1].length);
		assertEquals(10, hero.vertexFrames[1][8]);
		// There is one draw command list per frame.
		assertEquals(hero.drawCommands.length, hero.vertexFrames.length);
		assertNotNull(hero.image);
	}

	@Test
	public void missingFileGivesFalse() {
		assertFalse(new MapLoader().load("/noSuchFile"));
	}
}
