/*
 * Loads level 2 through TileMap.loadMap and checks its pixel size and some tile codes, read as
 * tiles[row][column]. It then draws the map with the static camera at (1040, 16) onto a 320×240
 * image and samples one floor pixel and one pit pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TileMapTest {
	@Test
	public void gridComesFromMapDataAndDrawsScrolled() {
		GameScreen canvas = new Game().canvas;
		canvas.levelIndex = 2;
		TileMap map = new TileMap(1);
		map.game = canvas;
		map.loadMap();
		// With 16-pixel tiles (row 12 at y 192), this is 100 columns by 16 rows.
		assertEquals(1600, map.mapWidth);
		assertEquals(256, map.mapHeight);
		// Level 2: a spike tile on the floor, zone 17's tile (code 28), the pit under the vine.
		assertEquals(3, map.tiles[11][80]);
		assertEquals(28, map.tiles[11][84]);
		assertEquals(0, map.tiles[13][68]);
		assertEquals(1, map.tiles[15][68]);
		assertEquals(1, map.tiles[12][67]);

		MapLoader loader = new MapLoader();
		loader.load("/map1");
		canvas.frames = new Sprite[10];
		canvas.frames[1] = new Sprite(loader, 0);
		canvas.backgroundImage = ImageUtil.loadImage("/MBG1.png");
		// These camera fields are static, so they keep these values after the test.
		GameScreen.cameraX = 1040;
		GameScreen.cameraY = 16;
		Image screen = Image.createImage(320, 240);
		map.draw(screen.getGraphics());
		int[] pixel = new int[1];
		// The floor (row 12, y 192) shows at screen y 176; the pit (x 1088) at screen x 48 does not.
		screen.getRGB(pixel, 0, 1, 10, 180, 1, 1);
		assertEquals(0x6e6e6e, pixel[0] & 0xffffff);
		// Screen x 60 maps to map x 1100, which is column 68, above the pit, so no floor colour
		// shows there.
		screen.getRGB(pixel, 0, 1, 60, 180, 1, 1);
		assertEquals(0xb4d2f0, pixel[0] & 0xffffff);
	}
}
