// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils (not served by any registry),
// written over MIDP 2.0 with only the members this project calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}

	/**
	 * An image of the given size filled with one ARGB colour, alpha included.
	 */
	public static Image createImage(int width, int height, int argb) {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = argb;
		}
		// The result is immutable here, unlike Nokia's createImage, which returns a mutable image.
		return Image.createRGBImage(pixels, width, height, true);
	}
}
