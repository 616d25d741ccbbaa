/*
 * Turns one short table from mapData into a byte grid of tile codes, then paints the part under
 * the camera each frame. game must be set before loadMap, which reads game.levelIndex. draw and
 * the pixel sizes rely on loadMap having run, and draw must not run between unloadMap and the next
 * loadMap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level grid, 16 px tiles, read from mapData row levelIndex*3: its first row is the width and
 * height in tiles, every further row a rectangle "code col row width height" filled with code. The
 * map sheet in frames[spriteSlot] draws tile code c as entry c of the sequence set by setFrame.
 */
public class TileMap {
	GameScreen game;
	byte[][] tiles;
	int mapWidth;
	int mapHeight;
	int spriteSlot;
	int frame;

	public TileMap(int spriteSlot) {
		this.spriteSlot = spriteSlot;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void loadMap() {
		MapLoader loader = new MapLoader();
		loader.load("/mapData");
		short[][] rows = loader.getShortTable(game.levelIndex * 3);
		loader.close();
		// The grid is indexed [row][col], so the height rows[0][1] is the first dimension. Cells
		// no rectangle covers stay 0, and a later rectangle overwrites an earlier one where they
		// overlap.
		tiles = new byte[rows[0][1]][rows[0][0]];
		for (int i = 1; i < rows.length; i++) {
			for (int row = rows[i][2]; row < rows[i][2] + rows[i][4]; row++) {
				for (int col = rows[i][1]; col < rows[i][1] + rows[i][3]; col++) {
					tiles[row][col] = (byte) rows[i][0];
				}
			}
		}
		// Pixel size is tiles times 16: a 40 by 15 table gives 640 by 240.
		mapWidth = rows[0][0] * 16;
		mapHeight = rows[0][1] * 16;
	}

	/**
	 * Draws backgroundImage, then the tiles of codes 1 to 3 in view; other codes are not drawn.
	 */
	public void draw(Graphics g) {
		// Adding dx and dy to a tile's map position gives its screen position, with the shake
		// offset on top.
		int dx = game.shakeOffsetX - GameScreen.cameraX;
		int dy = game.shakeOffsetY - GameScreen.cameraY;
		g.drawImage(game.backgroundImage, GameScreen.offsetX, 0, GameScreen.ANCHOR_TOP_LEFT);
		// Runs from the tile under the camera's edge through the tile cut by the far edge. With
		// cameraY 20 and screenHeight 240 that is rows 1 to 16, clipped to the grid.
		for (int row = GameScreen.cameraY / 16; row <= (GameScreen.cameraY + GameScreen.screenHeight) / 16 && row < tiles.length; row++) {
			for (int col = GameScreen.cameraX / 16; col <= (GameScreen.cameraX + GameScreen.screenWidth) / 16 && col < tiles[row].length; col++) {
				if (tiles[row][col] > 0 && tiles[row][col] < 4) {
					game.frames[spriteSlot].paintFrameAt(col * 16 + dx, row * 16 + dy, frame, tiles[row][col], 0, g);
				}
			}
		}
	}

	public void unloadMap() {
		tiles = null;
	}
}
