/*
 * Paints one red 20×10 patch through Sprite.paintFrame with the quarter-turn transform, then
 * samples two pixels of a 320×240 image to check where the turned patch lands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
	@Test
	public void quarterTurnedPatchDrawsBesideItsAnchor() {
		Emulator.boot();
		Image patch = Image.createImage(20, 10);
		Graphics pg = patch.getGraphics();
		pg.setColor(0xff0000);
		pg.fillRect(0, 0, 20, 10);
		// One patch 20 wide and 10 tall at the anchor. Turned a quarter (transform 5) about the
		// anchor (100, 100), it covers x 90 to 99 and y 100 to 119.
		Sprite sprite = new Sprite(patch);
		sprite.regionData = new short[] {0, 0, 20, 10};
		sprite.drawCommands = new short[][] {{0, 0, 0, 0}};
		sprite.sequenceCount = 1;
		Image screen = Image.createImage(320, 240);
		sprite.paintFrame(100, 100, 0, Sprite.TRANSFORM_ROT90, screen.getGraphics());
		int[] pixel = new int[1];
		// The point (95, 115) lies inside x 90–99 and y 100–119, so it is red.
		screen.getRGB(pixel, 0, 1, 95, 115, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
		// The point (85, 105) is left of x 90, so it keeps the white that a new mutable image
		// starts with.
		screen.getRGB(pixel, 0, 1, 85, 105, 1, 1);
		assertEquals(0xffffff, pixel[0] & 0xffffff);
	}
}
