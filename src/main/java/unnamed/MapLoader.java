package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads a resource of text entries, each ending with a newline: a line of shorts separated by spaces, a table
 * whose rows are separated by ';' (an empty line is a table with no rows), or the path of an
 * image.
 */
public class MapLoader {
	Vector lines;

	/**
	 * Returns false when the file is missing.
	 */
	public boolean load(String path) {
		lines = null;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			if (in == null) {
				return false;
			}
			StringBuffer line = new StringBuffer();
			lines = new Vector();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		lines = null;
	}

	public short[] getShorts(int index) {
		return parseShorts((String) lines.elementAt(index));
	}

	public short[][] getShortTable(int index) {
		String line = (String) lines.elementAt(index);
		Vector rows = new Vector();
		int start = 0;
		while (line.length() > 0) {
			int end = line.indexOf(';', start);
			if (end < 0) {
				rows.addElement(parseShorts(line.substring(start)));
				break;
			}
			rows.addElement(parseShorts(line.substring(start, end)));
			start = end + 1;
		}
		short[][] table = new short[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	public Image getImage(int index) {
		return ImageUtil.loadImage((String) lines.elementAt(index));
	}

	public Sprite getSprite(int index) {
		return new Sprite(getImage(index));
	}

	private static short[] parseShorts(String text) {
		short[] values = new short[text.length() / 2 + 1];
		int count = 0;
		int i = 0;
		int length = text.length();
		while (i < length) {
			if (text.charAt(i) == ' ') {
				i++;
				continue;
			}
			int start = i;
			while (i < length && text.charAt(i) != ' ') {
				i++;
			}
			values[count++] = (short) Integer.parseInt(text.substring(start, i));
		}
		short[] result = new short[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}
}
