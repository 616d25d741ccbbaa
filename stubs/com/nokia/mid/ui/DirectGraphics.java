// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics (not served by any registry),
// written over MIDP 2.0 Graphics with only the members this project calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a class here, whereas in the Nokia UI API DirectGraphics is an interface; here only
 * DirectUtils.getDirectGraphics builds one.
 */
public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;

	/**
	 * MIDP transform for a counter-clockwise rotation (0, 90, 180, 270: the row) followed by the
	 * flips (none, horizontal, vertical, both: the column).
	 */
	private static final int[][] TRANSFORMS = {
			{0, 2, 1, 3},
			{6, 7, 4, 5},
			{3, 1, 2, 0},
			{5, 4, 7, 6}
	};

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int flips = ((manipulation & FLIP_HORIZONTAL) != 0 ? 1 : 0) + ((manipulation & FLIP_VERTICAL) != 0 ? 2 : 0);
		int rotation = (manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL)) % 360 / 90;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[rotation][flips], x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * Fills the polygon with the ARGB colour, blending by its alpha: every pixel whose centre lies
	 * inside (even-odd rule) is drawn.
	 */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		if (nPoints < 3) {
			return;
		}
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			left = Math.min(left, xPoints[xOffset + i]);
			right = Math.max(right, xPoints[xOffset + i]);
			top = Math.min(top, yPoints[yOffset + i]);
			bottom = Math.max(bottom, yPoints[yOffset + i]);
		}
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			// Even-odd crossings of the scanline through the pixel centres.
			int cy2 = 2 * (top + row) + 1;
			for (int col = 0; col < width; col++) {
				int cx2 = 2 * (left + col) + 1;
				boolean inside = false;
				for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
					int xi = 2 * xPoints[xOffset + i], yi = 2 * yPoints[yOffset + i];
					int xj = 2 * xPoints[xOffset + j], yj = 2 * yPoints[yOffset + j];
					if ((yi > cy2) != (yj > cy2)
							&& cx2 < xi + (long) (xj - xi) * (cy2 - yi) / (yj - yi)) {
						inside = !inside;
					}
				}
				if (inside) {
					pixels[row * width + col] = argbColor;
				}
			}
		}
		g.drawRGB(pixels, 0, width, left, top, width, height, true);
	}
}
