/*
 * Loads and draws the game's images: single resources, length-prefixed image bundles, and PNG
 * frames rebuilt from packed resource files. It also draws semi-transparent copies, gradients,
 * clipped, flipped or rotated regions and solid fills. Packed files are read through
 * readResourceEntry, which keeps one open stream and its offset table in static fields, so forward
 * reads within the same file skip ahead instead of reopening. loadPngFrames is its only caller
 * here and can swap palette colours before decoding. drawRotatedImage, fillRect and recolorImage
 * choose between Nokia DirectGraphics and plain MIDP calls on GameScreen.softwareMode.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
	public ImageUtil() {
	}

	/**
	 * Returns null when createImage throws IOException, after printing a message, so callers must
	 * check for null before drawing.
	 */
	static Image loadImage(String path) {
		Image image = null;

		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			System.out.println("初始化图片<" + path + ">失败");
		}

		return image;
	}

	/**
	 * bytes[0] is least significant: {1, 0, 0, 0} gives 1 and {0, 1, 0, 0} gives 256. Masking each
	 * byte with 255 keeps negative bytes from sign-extending into higher positions.
	 */
	public static int readLittleEndianInt(byte[] bytes) {
		return (bytes[3] & 255) << 24 | (bytes[2] & 255) << 16 | (bytes[1] & 255) << 8 | bytes[0] & 255;
	}

	/**
	 * Reads a 4-byte count, then for each image a 4-byte length and that many encoded bytes, all
	 * in readLittleEndianInt order. images needs at least count slots. On IOException the trace is
	 * printed, images decoded so far stay in the array and the stream stays open.
	 */
	public static void loadImageArray(String path, Image[] images) {
		// The lookup goes through String's class, so a path without a leading slash resolves
		// against the java.lang package rather than the jar root.
		InputStream input = path.getClass().getResourceAsStream(path);
		DataInputStream data = new DataInputStream(input);

		try {
			byte[] header = new byte[4];
			data.readFully(header);
			int count = readLittleEndianInt(header);

			for(int i = 0; i < count; ++i) {
				header = new byte[4];
				data.readFully(header);
				int length = readLittleEndianInt(header);
				byte[] imageData = new byte[length];
				data.readFully(imageData);
				images[i] = Image.createImage(imageData, 0, length);
			}

			data.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works on a copy of the pixels, so the source image is unchanged. The copy is masked and
	 * drawn with alpha processing on, and a width * height int array is allocated on every call.
	 */
	public void drawSemiTransparent(Image image, int x, int y, Graphics g) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);

		for(int i = 0; i < pixels.length; ++i) {
			pixels[i] &= 2013265919;
		}

		g.drawRGB(pixels, 0, width, x, y, width, height, true);
	}

	public static final void drawHorizontalGradient(Graphics g, int color, int x, int y, int width, int height, int direction) {
		int[] pixels = new int[width * height];

		for(int col = 0; col < width; ++col) {
			for(int row = 0; row < height; ++row) {
				// The computed alpha is shifted into the top byte and ORed with color, so any top
				// bits color already has stay set. With direction 1 and width 100, column 0 gets
				// alpha 128 + (-127 + 0) = 1 and column 50 gets 128 + (-127 + 129) = 130. With
				// direction -1, column 0 gets 255, so the sign of direction picks the opaque side.
				pixels[col + width * row] = 128 + direction * (-127 + col * 258 / width) << 24 | color;
			}
		}

		g.drawRGB(pixels, 0, width, x, y, width, height, true);
	}

	public static final void drawVerticalGradient(Graphics g, int color, int x, int y, int width, int height, int direction) {
		int[] pixels = new int[width * height];

		for(int col = 0; col < width; ++col) {
			for(int row = 0; row < height; ++row) {
				// Same computation as drawHorizontalGradient, but driven by row and height, so the
				// alpha changes down the rectangle instead of across it.
				pixels[col + width * row] = 128 + direction * (-127 + row * 258 / height) << 24 | color;
			}
		}

		g.drawRGB(pixels, 0, width, x, y, width, height, true);
	}

	/**
	 * Shows the width x height window of image whose top-left is (srcX, srcY) at (x, y) by
	 * shifting the whole image by (-srcX, -srcY) and clipping to the target rectangle.
	 */
	public static void drawClippedImage(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
		// The clip is reset to the full screen both before and after, so any clip the caller had
		// set is discarded.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.clipRect(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, GameScreen.ANCHOR_TOP_LEFT);
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}

	final void drawRotatedImage(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
		// The DirectGraphics branch intersects the clip and never restores it, so later drawing on
		// g stays clipped until reset. In that branch, transform values outside 0 to 7 draw
		// nothing.
		if (!GameScreen.softwareMode) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			if (transform == 0) {
				// Each clip rectangle extends from (x, y) toward the side the flipped or rotated
				// region occupies. Cases 4 to 7 swap width and height because the region turns a
				// quarter turn.
				g.clipRect(x, y, width, height);
				dg.drawImage(image, x - srcX, y - srcY, 0, 0);
			} else if (transform == 1) {
				g.clipRect(x, y - height, width, height);
				// A flip measures the source offset from the opposite edge. With image height 64,
				// srcY 16 and y 100, the image top lands at 100 + 16 - 64 = 52, and the clip spans
				// y 100 - height to 100.
				dg.drawImage(image, x - srcX, y + srcY - image.getHeight(), 0, DirectGraphics.FLIP_VERTICAL);
			} else if (transform == 2) {
				g.clipRect(x - width, y, width, height);
				dg.drawImage(image, x + srcX - image.getWidth(), y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
			} else if (transform == 3) {
				g.clipRect(x - width, y - height, width, height);
				dg.drawImage(image, x + srcX - image.getWidth(), y + srcY - image.getHeight(), 0, 180);
			} else if (transform == 4) {
				g.clipRect(x, y, height, width);
				dg.drawImage(image, x - srcY, y - srcX, 0, DirectGraphics.FLIP_VERTICAL | 90);
			} else if (transform == 5) {
				g.clipRect(x - height, y, height, width);
				dg.drawImage(image, x + srcY - image.getHeight(), y - srcX, 0, 270);
			} else if (transform == 6) {
				g.clipRect(x, y - width, height, width);
				dg.drawImage(image, x - srcY, y + srcX - image.getWidth(), 0, 90);
			} else if (transform == 7) {
				g.clipRect(x - height, y - width, height, width);
				dg.drawImage(image, x + srcY - image.getHeight(), y + srcX - image.getWidth(), 0, DirectGraphics.FLIP_VERTICAL | 270);
			}
		} else if (transform == 0) {
			drawClippedImage(g, image, x, y, srcX, srcY, width, height);
		} else {
			// drawRegion gets transform unchanged, so 0 to 7 act as MIDP Sprite transform
			// constants. Each anchor puts (x, y) at the corner the DirectGraphics branch clips
			// from.
			int anchor = 0;
			if (transform == 1) {
				anchor = GameScreen.ANCHOR_BOTTOM_LEFT;
			} else if (transform == 2) {
				anchor = GameScreen.ANCHOR_TOP_RIGHT;
			} else if (transform == 3) {
				anchor = GameScreen.ANCHOR_BOTTOM_RIGHT;
			} else if (transform == 4) {
				anchor = GameScreen.ANCHOR_TOP_LEFT;
			} else if (transform == 5) {
				anchor = GameScreen.ANCHOR_TOP_RIGHT;
			} else if (transform == 6) {
				anchor = GameScreen.ANCHOR_BOTTOM_LEFT;
			} else if (transform == 7) {
				anchor = GameScreen.ANCHOR_BOTTOM_RIGHT;
			}

			g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
		}

	}

	/**
	 * Edges compare strictly, so rectangles that only touch do not overlap: right 10 against
	 * otherLeft 10 gives false.
	 */
	boolean rectsOverlap(int left, int top, int right, int bottom, int otherLeft, int otherTop, int otherRight, int otherBottom) {
		return otherLeft < right && otherTop < bottom && otherRight > left && otherBottom > top;
	}

	/**
	 * The loop body is empty. The update clause walks i from length - 1 down to 0. The byte at
	 * offset + length - 1 is read first with mask -1, so it is sign-extended and ends up most
	 * significant. The byte at offset ends up least significant: {16, 0, 0} gives 16, and a last
	 * byte of -1 makes the result negative. length 0 gives 0.
	 */
	public static final int readBigEndianInt(byte[] data, int offset, int length) {
		int value = 0;

		for(int i = length; --i >= 0; value = value << 8 | data[i + offset] & (i == length - 1 ? -1 : 255)) {
		}

		return value;
	}

	// Reads one entry of a packed resource file, keeping the stream open for forward reads in the same file.
	private static final byte[] readResourceEntry(String path, int index) {
		try {
			int skipCount = 0;
			boolean samePath = path.equals(currentPath);
			if (resourceStream != null) {
				// The stream only moves forward, so going back, rereading or switching files needs
				// a fresh stream. A repeat of the last index with a cached array skips the stream
				// entirely.
				if (!samePath || index <= currentIndex) {
					if (samePath && index == currentIndex && cachedEntry != null) {
						// The cached array itself is returned, so a caller that modifies it
						// changes what a later repeat request gets.
						return cachedEntry;
					}

					resourceStream.close();
					resourceStream = null;
					cachedEntry = null;
				} else {
					// The open stream sits at the end of entry currentIndex, which is offset
					// currentIndex + 1. With offsets {0, 100, 250, 400}, currentIndex 0 and index
					// 2, it skips 250 - 100 = 150 bytes.
					skipCount = entryOffsets[index] - entryOffsets[currentIndex + 1];
				}
			}

			// A negative index is never above currentIndex, so any open stream has just been
			// closed before null is returned.
			if (index < 0) {
				return null;
			}

			int fieldSize = 3;
			if (resourceStream == null) {
				resourceStream = new DataInputStream(path.getClass().getResourceAsStream(path));
				if (samePath) {
					// entryOffsets already holds this file's table, so the count field plus all
					// offsets, (length + 1) * 3 bytes, are skipped instead of parsed.
					bytesRead += resourceStream.skipBytes((entryOffsets.length + 1) * fieldSize);
				} else {
					byte[] header = new byte[fieldSize];
					resourceStream.readFully(header);
					bytesRead += fieldSize;
					int count = readBigEndianInt(header, 0, fieldSize);
					byte[] table = new byte[count * fieldSize];
					entryOffsets = new int[count];
					resourceStream.readFully(table);
					bytesRead += table.length;

					for(int i = 0; i < count; ++i) {
						entryOffsets[i] = readBigEndianInt(table, i * fieldSize, fieldSize);
					}

					currentPath = path;
				}

				// Offsets count from the first byte after the table, so a fresh stream skips
				// exactly entryOffsets[index].
				skipCount = entryOffsets[index];
			}

			byte[] result = null;
			// An entry ends where the next begins, so valid indexes run from 0 to
			// entryOffsets.length - 2.
			int length = entryOffsets[index + 1] - entryOffsets[index];
			currentIndex = index;
			result = cachedEntry = new byte[length];
			bytesRead += resourceStream.skipBytes(skipCount);
			resourceStream.readFully(result);
			bytesRead += length;
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Updates a CRC register with one byte, least significant bit first. After XORing in the byte,
	 * each of the 8 steps shifts right and XORs the constant whenever the bit shifted out was 1.
	 * The register is neither preset nor inverted here; the caller does both.
	 */
	static int crc32Step(byte value, int crc) {
		crc ^= value & 255;

		for(int i = 0; i < 8; ++i) {
			if ((crc & 1) != 0) {
				crc = crc >>> 1 ^ -306674912;
			} else {
				crc >>>= 1;
			}
		}

		return crc;
	}

	// Rebuilds PNG images from stored chunks, optionally swapping palette colours and recomputing the PLTE CRC.
	public static final Image[] loadPngFrames(String path, int entry, int paletteIdx) {
	    Image[] frames = null;
	    try {
	        byte[] resData = readResourceEntry(path, entry);
	        if (resData != null) {
	            int pos = 0;
	            int plteChunk = 0;
	            int altered = 0;
	            // Entry layout: an unsigned frame count, then per frame a chunk count. Each chunk
	            // has a 2-byte big-endian length, a 1-byte index into pngChunkTemplates, and
	            // length + 4 bytes of data and CRC.
	            int frameCount = resData[pos++] & 0xFF;
	            frames = new Image[frameCount];
	            for (int f = 0; f < frameCount; ++f) {
	                int chunks = resData[pos++];
	                // Fixed templates wrap the stored chunks in the first and last slots. Each
	                // stored chunk becomes length + 12 bytes: 4 of length, 4 of type, the data and
	                // 4 of CRC.
	                byte[][] tmpImg = new byte[chunks + 2][0];
	                tmpImg[0] = pngChunkTemplates[0];
	                tmpImg[chunks + 1] = pngChunkTemplates[5];
	                for (int c = 1; c <= chunks; ++c) {
	                    int length = ((resData[pos++] << 8) | (resData[pos++] & 0xFF));
	                    int chunkType;
	                    if ((chunkType = resData[pos++]) == 2) {
	                        plteChunk = c;
	                    }
	                    tmpImg[c] = new byte[length + 12];
	                    // The new array is zero-filled, so bytes 0 and 1 of the length field stay
	                    // zero.
	                    tmpImg[c][2] |= length >>> 8;
	                    tmpImg[c][3] |= length & 0xFF;
	                    System.arraycopy(pngChunkTemplates[chunkType], 0, tmpImg[c], 4, 4);
	                    System.arraycopy(resData, pos, tmpImg[c], 8, length + 4);
	                    pos += length + 4;
	                }
	                // Recolouring needs paletteIdx of 1 or more and a table longer than 7 bytes.
	                // With paletteIdx 0 or less, paletteTables is never read.
	                if (paletteIdx > 0 && paletteTables[entry].length > 7) {
	                    byte[] palette = paletteTables[entry];
	                    int chunkIdx = plteChunk;
	                    int iEnd = tmpImg[chunkIdx].length - 4;
	                    // The CRC register after the chunk type PLTE, before the data.
	                    int crc = -1269336406;
	                    int p = 8;
	                    while (p < iEnd) {
	                        // Each palette group holds one source colour followed by palette[0]
	                        // replacements, 3 bytes each. With palette[0] 2 and paletteIdx 2, the
	                        // first group's replacement comes from index 1 + 3 + 3 = 7, and the
	                        // next group starts at 1 + 3 + 6 = 10.
	                        for (int colorIdx = 1; colorIdx < palette.length; colorIdx += palette[0] * 3) {
	                            boolean match = tmpImg[chunkIdx][p] == palette[colorIdx++]
	                                    & tmpImg[chunkIdx][p + 1] == palette[colorIdx++]
	                                    & tmpImg[chunkIdx][p + 2] == palette[colorIdx++];
	                            if (match) {
	                                System.arraycopy(palette, colorIdx + (paletteIdx - 1) * 3, tmpImg[chunkIdx], p, 3);
	                                break;
	                            }
	                        }
	                        // The three entry bytes are hashed after any replacement, so the CRC
	                        // covers the bytes as written.
	                        for (int k = 3; k-- > 0; crc = crc32Step(tmpImg[chunkIdx][p++], crc))
	                            ;
	                    }
	                    // p now equals iEnd, so the inverted CRC is written big-endian over the
	                    // chunk's last 4 bytes.
	                    crc = ~crc;
	                    for (int shift = 24; shift >= 0; shift -= 8) {
	                        tmpImg[chunkIdx][p++] = (byte) (crc >> shift);
	                    }
	                    ++altered;
	                }
	                int total = 0;
	                for (int c = 0; c < chunks + 2; ++c) {
	                    total += tmpImg[c].length;
	                }
	                byte[] concat = new byte[total];
	                // the PLTE chunk index is reused as the write offset
	                plteChunk = 0;
	                for (int c = 0; c < chunks + 2; ++c) {
	                    System.arraycopy(tmpImg[c], 0, concat, plteChunk, tmpImg[c].length);
	                    plteChunk += tmpImg[c].length;
	                }
	                frames[f] = Image.createImage(concat, 0, concat.length);
	            }
	        }
	        return frames;
	    } catch (Exception e) {
	        // Any exception prints a message and returns the array built so far, with later slots
	        // null.
	        System.out.println("初始化图片数据错误");
	        return frames;
	    }
	}

	/**
	 * Software mode builds and draws a solid RGB image, allocating width * height ints per call.
	 * Otherwise the rectangle's corners are filled as a polygon, with color read as ARGB.
	 */
	protected static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
		if (GameScreen.softwareMode) {
			int[] pixels = new int[width * height];

			for(int i = 0; i < pixels.length; ++i) {
				pixels[i] = color;
			}

			g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, 0);
		} else {
			int[] xs = new int[]{x, x + width, x + width, x};
			int[] ys = new int[]{y, y, y + height, y + height};
			DirectUtils.getDirectGraphics(g).fillPolygon(xs, 0, ys, 0, xs.length, color);
		}

	}

	protected Image recolorImage(Image image, int delta) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (!GameScreen.softwareMode) {
			// This branch does not read the source pixels; it creates a new image of the same size
			// from delta.
			return DirectUtils.createImage(width, height, delta);
		} else {
			int size = width * height;
			int[] source = new int[size];
			int[] result = new int[size];

			try {
				image.getRGB(source, 0, width, 0, 0, width, height);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for(int i = 0; i < size; ++i) {
				// Pixels exactly equal to this value are copied unchanged. All others get delta
				// added to the whole packed int, so an overflowing channel carries into the next.
				if (source[i] == 16777215) {
					result[i] = source[i];
				} else {
					result[i] = source[i] + delta;
				}
			}

			return Image.createRGBImage(result, width, height, true);
		}
	}


	/**
	 * -1 until an entry is read; afterwards, the entry the stream has just finished.
	 */
	static int currentIndex = -1;
	/**
	 * Kept after the stream closes, so reopening the same file can skip its table.
	 */
	static int[] entryOffsets = null;
	/**
	 * The array last returned by readResourceEntry; cleared whenever the stream closes.
	 */
	static byte[] cachedEntry;
	static String currentPath = "";
	/**
	 * Running total of bytes skipped or read by readResourceEntry; never reset here.
	 */
	public static int bytesRead;
	static DataInputStream resourceStream = null;
	/**
	 * Slot 0 goes before a frame's chunks and slot 5 after them. A stored chunk's type byte picks
	 * the slot whose first 4 bytes become its type field.
	 */
	static byte[][] pngChunkTemplates = new byte[][]{{-119, 80, 78, 71, 13, 10, 26, 10}, {73, 72, 68, 82}, {80, 76, 84, 69}, {116, 82, 78, 83}, {73, 68, 65, 84}, {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126}};
	/**
	 * Recolour tables used by loadPngFrames, indexed by entry number: a group-size byte followed
	 * by 3-byte colour groups.
	 */
	static byte[][] paletteTables;
}
