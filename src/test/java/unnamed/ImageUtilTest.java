/*
 * Feeds crc32Step one byte at a time from -1, complements the result and compares it with
 * java.util.zip.CRC32 over the same bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import org.junit.Test;

public class ImageUtilTest {
	@Test
	public void recolouredPaletteChecksumIsTheChunksCrc32() {
		// A PLTE chunk's type and colours, with colour bytes above 127, folded as loadPngFrames
		// folds them from the register's start, then complemented.
		byte[] chunk = {'P', 'L', 'T', 'E', (byte) 200, 10, 10, 10, (byte) 240, (byte) 130};
		int crc = -1;
		for (int i = 0; i < chunk.length; i++) {
			crc = ImageUtil.crc32Step(chunk[i], crc);
		}
		CRC32 expected = new CRC32();
		expected.update(chunk);
		// getValue is a long from 0 to 2^32-1; the int cast keeps its low 32 bits to match crc.
		assertEquals((int) expected.getValue(), ~crc);
	}
}
