/*
 * Lays out a string into wrapped lines for one font and draws it on a MIDP Graphics, with '#'
 * toggling highlighted runs and '/' forcing a line break. layoutText runs from the text
 * constructor and from setContent. It splits the text into int[4] pieces holding start index,
 * length, x offset in pixels and line number, kept in segments and highlightSegments. It then
 * derives each line's start index, character span and pixel width. The draw methods only read
 * these tables to draw the whole text, a vertical visible band, one line, or one line cut to a
 * character count, reusing currentSegment and alignOffset as scratch.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText {
	/**
	 * Keeps the '#' and '/' markers as given, and the pieces skip over them; assigning it directly
	 * without setContent leaves the pieces indexing the old layout.
	 */
	public String text;
	Font font;
	/**
	 * Normal-colour pieces as int[4] {start index in text, character count, x offset from line
	 * start in pixels, line number}, appended in reading order so line numbers never decrease;
	 * drawLine and drawLineClipped rely on that order to stop early.
	 */
	Vector segments;
	/**
	 * Same int[4] layout, for the runs between a pair of '#' markers.
	 */
	Vector highlightSegments;
	/**
	 * lineBounds[0][n] is the text index where line n starts, and lineBounds[1][n] is the
	 * character count from there to the end of its furthest piece, markers included; only
	 * drawLineClipped reads it.
	 */
	int[][] lineBounds;
	/**
	 * Sum of the pixel widths of all pieces on each line, used to centre lines when align is
	 * Graphics.HCENTER.
	 */
	int[] lineWidths;
	/**
	 * segmentCount and highlightCount track the sizes of the two vectors; maxWidth is the wrap
	 * width in pixels and startIndex is the first character laid out.
	 */
	int segmentCount = 0, highlightCount = 0, maxWidth, startIndex, lineHeight, chineseWidth, normalColor = 0xffffff, dimColor = 0xffffff;
	/**
	 * lineCount is the number of lines from the last layout; shadowEnabled 1 adds a shadow pass
	 * for highlights in drawVisibleLines.
	 */
	public int lineCount, highlightColor = 0xff0000, shadowColor = 0xff0000, shadowEnabled;
	/**
	 * Scratch fields overwritten by every draw call, so one instance must not be drawn from two
	 * threads at once.
	 */
	int[] currentSegment;
	int alignOffset;
	
	/**
	 * Leaves text unset and both piece counts at 0, so the draw loops draw nothing until
	 * setContent lays out a string.
	 */
	public WrappedText(Font f) {
		this.segments = new Vector();
		this.highlightSegments = new Vector();
		this.font = f;
		this.chineseWidth = this.font.stringWidth("\u554a");
		this.lineHeight = this.font.getHeight();
	}
	
	/**
	 * Lays out before chineseWidth and lineHeight are measured; that order works because
	 * layoutText needs only font, text, maxWidth and startIndex, which are all set first.
	 */
	public WrappedText(String str, Font f, int maxWidth, int startIndex) {
		this.text = str;
		this.font = f;
		this.maxWidth = maxWidth;
		this.startIndex = startIndex;
		this.segments = new Vector();
		this.highlightSegments = new Vector();
		this.layoutText();
		this.font = f;
		this.chineseWidth = this.font.stringWidth("\u554a");
		this.lineHeight = this.font.getHeight();
	}
	
	/**
	 * Lays the text out again from startIndex; characters before startIndex are never drawn.
	 */
	public void setContent(String str, int maxWidth, int startIndex) {
		this.text = str;
		this.maxWidth = maxWidth;
		this.startIndex = startIndex;
		this.layoutText();
	}
	
	public void drawText(Graphics g, int x, int y, int lineSpacing, int align) {
		g.setColor(normalColor);
		for (int i = 0; i < this.segmentCount; i++) {
			this.currentSegment = (int[])this.segments.elementAt(i);
			// Each piece is drawn at its layout x; with HCENTER it is also shifted left by half
			// its line's total width, making x the centre of the line. Any other align value
			// treats x as the left edge, and anchor 0 means TOP|LEFT.
			this.alignOffset = 0;
			if (align == Graphics.HCENTER)
				this.alignOffset = -this.lineWidths[this.currentSegment[3]] / 2;
			g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.alignOffset + this.currentSegment[2], y + this.currentSegment[3] * lineSpacing, 0);
		}
		// Highlight pieces are drawn after all normal pieces, each at its own layout position, in
		// one colour.
		g.setColor(highlightColor);
		for (int i = 0; i < this.highlightCount; i++) {
			this.currentSegment = (int[])this.highlightSegments.elementAt(i);
			this.alignOffset = 0;
			if (align == Graphics.HCENTER)
				this.alignOffset = -this.lineWidths[this.currentSegment[3]] / 2;
			g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.alignOffset + this.currentSegment[2], y + this.currentSegment[3] * lineSpacing, 0);
		}
	}
	
	public void drawVisibleLines(Graphics g, int x, int y, int lineSpacing, int top, int visibleHeight) {
		// A line draws when its y lies strictly between top - lineSpacing and top + visibleHeight,
		// so a line partly above the band still draws. Example: with top 100, lineSpacing 20 and
		// visibleHeight 60, a line at y 85 draws, but lines at y 80 and y 160 do not.
		for (int i = 0; i < this.segmentCount; i++) {
			this.currentSegment = (int[])this.segments.elementAt(i);
			if (y + this.currentSegment[3] * lineSpacing > top - lineSpacing && y + this.currentSegment[3] * lineSpacing < top + visibleHeight) {
				// Inside that band a line keeps normalColor only when y + 10 >= top and y + 7 <=
				// top + visibleHeight. With the numbers above, y 85 gets dimColor because 95 <
				// 100, while y 90 gets normalColor.
				if (y + this.currentSegment[3] * lineSpacing + 10 >= top &&
						y + this.currentSegment[3] * lineSpacing + 7 <= top + visibleHeight)
					g.setColor(normalColor);
				else
					g.setColor(dimColor);
				g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y + this.currentSegment[3] * lineSpacing, 0);
			}
		}
		// Highlights use the same band test but no dimming and no centring.
		for (int i = 0; i < this.highlightCount; i++) {
			this.currentSegment = (int[])this.highlightSegments.elementAt(i);
			if (y + this.currentSegment[3] * lineSpacing > top - lineSpacing && y + this.currentSegment[3] * lineSpacing < top + visibleHeight) {

				g.setColor(highlightColor);
				g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y + this.currentSegment[3] * lineSpacing, 0);

				// The shadow copy is drawn one pixel to the right, over the highlight just drawn.
				if (this.shadowEnabled == 1) {
					g.setColor(shadowColor);
					g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x
					        + this.currentSegment[2] + 1, y + this.currentSegment[3] * lineSpacing, 0);
				}
			}
		}
		// Resets the clip to a 240 by 320 rectangle at the origin, replacing any clip the caller
		// had set.
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Uses the same band test and dimming as drawVisibleLines, adds HCENTER centring, and returns
	 * true when at least one piece fell inside the band.
	 */
	public boolean drawVisibleText(Graphics g, int x, int y, int lineSpacing, int top, int visibleHeight, int align) {
		// GameScreen.offsetX is added to the x of every piece drawn by this method.
		x += GameScreen.offsetX;
		boolean isVisible = false;
		for (int i = 0; i < this.segmentCount; i++) {
			this.currentSegment = (int[])this.segments.elementAt(i);
			if (y + this.currentSegment[3] * lineSpacing > top - lineSpacing && y + this.currentSegment[3] * lineSpacing < top + visibleHeight) {
				if (y + this.currentSegment[3] * lineSpacing + 10 >= top && y + this.currentSegment[3] * lineSpacing + 7 <= top + visibleHeight)
					g.setColor(normalColor);
				else
					g.setColor(dimColor);
				this.alignOffset = 0;
				if (align == Graphics.HCENTER)
					this.alignOffset = -this.lineWidths[this.currentSegment[3]] / 2;
				g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.alignOffset + this.currentSegment[2], y + this.currentSegment[3] * lineSpacing, 0);
				if (!isVisible)
					isVisible = true;
			}
		}
		// Highlights here get neither dimming nor a shadow.
		g.setColor(highlightColor);
		for (int i = 0; i < this.highlightCount; i++) {
			this.currentSegment = (int[])this.highlightSegments.elementAt(i);
			if (y + this.currentSegment[3] * lineSpacing > top - lineSpacing && y + this.currentSegment[3] * lineSpacing < top + visibleHeight) {
				this.alignOffset = 0;
				if (align == Graphics.HCENTER)
					this.alignOffset = -this.lineWidths[this.currentSegment[3]] / 2;
				g.drawSubstring(
						this.text,
						this.currentSegment[0],
						this.currentSegment[1],
						x + this.alignOffset + this.currentSegment[2],
						y + this.currentSegment[3] * lineSpacing,
						0);
				if (!isVisible)
					isVisible = true;
			}
		}
		g.setClip(0, 0, 240, 320);
		return isVisible;
	}
	
	void drawLine(Graphics g, int x, int y, int lineNumber) {
		// A line number at or past lineCount prints a console message and draws nothing.
		if (lineNumber >= this.lineCount) {
			System.out.println("\u8d85\u8fc7\u5b57\u7b26\u4e32\u7684\u884c\u6570");
			return;
		}
		g.setColor(this.normalColor);
		for (int i = 0; i < this.segmentCount; i++) {
			this.currentSegment = (int[])this.segments.elementAt(i);
			// The line is drawn at the given y with no line offset, and the loop stops at the
			// first piece of a later line because pieces are stored in line order.
			if (this.currentSegment[3] == lineNumber) {
				g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y, 0);
			} else if (this.currentSegment[3] > lineNumber) {
				break;
			}
		}
		g.setColor(this.highlightColor);
		for (int i = 0; i < this.highlightCount; i++) {
			this.currentSegment = (int[])this.highlightSegments.elementAt(i);
			if (this.currentSegment[3] == lineNumber) {
				g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y, 0);
			} else if (this.currentSegment[3] > lineNumber) {
				break;
			}
		}
	}
	
	/**
	 * Draws line lineNumber only up to maxLength characters, counted in the text from
	 * lineBounds[0][lineNumber] with markers included, and cuts the piece that crosses that point.
	 */
	void drawLineClipped(Graphics g, int x, int y, int lineNumber, int maxLength) {
		if (lineNumber >= this.lineCount) {
			System.out.println("\u8d85\u8fc7\u5b57\u7b26\u4e32\u7684\u884c\u6570");
			return;
		}
		g.setColor(this.normalColor);
		for (int i = 0; i < this.segmentCount; i++) {
			this.currentSegment = (int[])this.segments.elementAt(i);
			if (this.currentSegment[3] > lineNumber)
				break;
			if (this.currentSegment[3] == lineNumber) {
				// A piece that starts past the cut-off ends this pass, since later pieces in the
				// same vector start further on in the text.
				if (this.currentSegment[0] > lineBounds[0][lineNumber] + maxLength)
					break;
				// len is how far this piece's end lies past the line start. Example: line start
				// 10, maxLength 5, piece {12, 6}: len is 8, which exceeds 5, so 10 + 5 - 12 = 3
				// characters, indexes 12 to 14, are drawn.
				int len = this.currentSegment[0] + this.currentSegment[1] - lineBounds[0][lineNumber];
				if (len > maxLength) {
					g.drawSubstring(this.text, this.currentSegment[0], lineBounds[0][lineNumber] + maxLength - this.currentSegment[0], x
					        + this.currentSegment[2], y, 0);
				} else {
					g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y, 0);
				}
			}
		}
		g.setColor(this.highlightColor);
		for (int i = 0; i < this.highlightCount; i++) {
			this.currentSegment = (int[])this.highlightSegments.elementAt(i);
			if (this.currentSegment[3] > lineNumber)
				break;
			if (this.currentSegment[3] == lineNumber) {
				if (this.currentSegment[0] > lineBounds[0][lineNumber] + maxLength)
					break;
				int len = this.currentSegment[0] + this.currentSegment[1] - lineBounds[0][lineNumber];
				if (len > maxLength)
					g.drawSubstring(this.text,
					        this.currentSegment[0],
					        lineBounds[0][lineNumber] + maxLength - this.currentSegment[0],
					        x + this.currentSegment[2],
					        y,
					        0);
				else
					g.drawSubstring(this.text, this.currentSegment[0], this.currentSegment[1], x + this.currentSegment[2], y, 0);
			}
		}
	}
	
	/**
	 * Scans from startIndex with two alternating inner loops, one adding normal pieces and one
	 * adding highlight pieces. A '#' closes the current piece and switches loops, and the end of
	 * the text closes the last piece and leaves through the labelled break.
	 */
	void layoutText() {
		this.segments.removeAllElements();
		this.highlightSegments.removeAllElements();
		int tLen = this.text.length();
		int cBlockStart = this.startIndex, i = this.startIndex;
		int cLineWidth = 0;
		this.lineCount = 0;
		this.segmentCount = 0;
		int tagState = 0;
		this.highlightCount = 0;
		int x = 0;
		// '#' toggles between normal and highlighted segments, '/' forces a line break
		layout:
		while (true) {
		while (tagState == 0) {
			if (i < tLen) {
				if (this.text.charAt(i) == '/') {
					{
						int[] seg = new int[4];
						seg[0] = cBlockStart;
						seg[1] = i - cBlockStart;
						seg[2] = x;
						seg[3] = this.lineCount;
						this.segments.addElement(seg);
					}
					this.lineCount++;
					this.segmentCount++;
					cBlockStart = i + 1;
					// Setting i one before the new start lets the i++ below land exactly on it.
					i = cBlockStart - 1;
					cLineWidth = 0;
					x = 0;
				} else if (this.text.charAt(i) == '#') {
					{
						int[] seg = new int[4];
						seg[0] = cBlockStart;
						seg[1] = i - cBlockStart;
						seg[2] = x;
						seg[3] = this.lineCount;
						this.segments.addElement(seg);
					}
					this.segmentCount++;
					cBlockStart = i + 1;
					i = cBlockStart - 1;
					tagState = 1;
					// The next piece starts where the text so far on this line ends; cLineWidth
					// keeps running across '#', so wrapping counts both colours together.
					x = cLineWidth;
				} else {
					int cWidth = this.font.charWidth(this.text.charAt(i));
					// The character that would pass maxWidth starts a new line and is measured
					// again there. Example, with maxWidth 20 and 12-pixel characters, "abc" gives
					// {0,1,0,0}, {1,1,0,1} and {2,1,0,2}: three lines of one character each.
					if (cLineWidth + cWidth > this.maxWidth) {
						{
							int[] seg = new int[4];
							seg[0] = cBlockStart;
							seg[1] = i - cBlockStart;
							seg[2] = x;
							seg[3] = this.lineCount;
							this.segments.addElement(seg);
						}
						this.lineCount++;
						this.segmentCount++;
						cBlockStart = i;
						i = cBlockStart - 1;
						cLineWidth = 0;
						x = 0;
					}else
						cLineWidth+=cWidth;
				}
				i++;
			} else {
				// End of text closes the open piece even when it is empty and counts its line, so
				// "a/" gives {0,1,0,0} and an empty {2,0,0,1}, with lineCount 2.
				int[] seg = new int[4];
				seg[0] = cBlockStart;
				seg[1] = tLen - cBlockStart;
				seg[2] = x;
				seg[3] = this.lineCount;
				this.segments.addElement(seg);
				this.lineCount++;
				this.segmentCount++;
				break layout;
			}
		}
		// Mirrors the loop above, adding to highlightSegments and switching back on '#'.
		while (tagState != 0) {
			if (i < tLen) {
				if (this.text.charAt(i) == '/') {
					{
						int[] seg = new int[4];
						seg[0] = cBlockStart;
						seg[1] = i - cBlockStart;
						seg[2] = x;
						seg[3] = this.lineCount;
						this.highlightSegments.addElement(seg);
					}
					this.lineCount++;
					this.highlightCount++;
					cBlockStart = i + 1;
					i = cBlockStart - 1;
					cLineWidth = 0;
					x = 0;
				} else if (this.text.charAt(i) == '#') {
					{
						int[] seg = new int[4];
						seg[0] = cBlockStart;
						seg[1] = i - cBlockStart;
						seg[2] = x;
						seg[3] = this.lineCount;
						this.highlightSegments.addElement(seg);
					}
					this.highlightCount++;
					cBlockStart = i + 1;
					i = cBlockStart - 1;
					tagState = 0;
					x = cLineWidth;
				} else {
					int cWidth = this.font.charWidth(this.text.charAt(i));
					if (cLineWidth + cWidth > this.maxWidth) {
						{
							int[] seg = new int[4];
							seg[0] = cBlockStart;
							seg[1] = i - cBlockStart;
							seg[2] = x;
							seg[3] = this.lineCount;
							this.highlightSegments.addElement(seg);
						}
						this.lineCount++;
						this.highlightCount++;
						cBlockStart = i;
						i = cBlockStart - 1;
						cLineWidth = 0;
						x = 0;
					}else
						cLineWidth+=cWidth;
				}
				i++;
			} else {
				int[] seg = new int[4];
				seg[0] = cBlockStart;
				seg[1] = tLen - cBlockStart;
				seg[2] = x;
				seg[3] = this.lineCount;
				this.highlightSegments.addElement(seg);
				this.lineCount++;
				this.highlightCount++;
				break layout;
			}
		}
		}
		this.lineBounds = new int[2][this.lineCount];
		for (int k = 1; k < this.segmentCount; k++) {
			if (this.lineBounds[0][((int[])this.segments.elementAt(k))[3]] > ((int[])this.segments.elementAt(k))[0] ||
					this.lineBounds[0][((int[])this.segments.elementAt(k))[3]] == 0)
				this.lineBounds[0][((int[])this.segments.elementAt(k))[3]] = ((int[])this.segments.elementAt(k))[0];
		}
		for (int k = 1; k < this.highlightCount; k++) {
			if (this.lineBounds[0][((int[])this.highlightSegments.elementAt(k))[3]] > ((int[])this.highlightSegments.elementAt(k))[0] ||
					this.lineBounds[0][((int[])this.highlightSegments.elementAt(k))[3]] == 0)
				this.lineBounds[0][((int[])this.highlightSegments.elementAt(k))[3]] = ((int[])this.highlightSegments.elementAt(k))[0];
		}
		this.lineBounds[0][0] = this.startIndex;
		this.lineWidths = new int[this.lineCount];
		for (int k = 0; k < this.segmentCount; k++) {
			if (this.lineBounds[1][((int[])this.segments.elementAt(k))[3]] < ((int[])this.segments.elementAt(k))[0] + ((int[])this.segments.elementAt(k))[1] -
					this.lineBounds[0][((int[])this.segments.elementAt(k))[3]]) {
				this.lineBounds[1][((int[])this.segments.elementAt(k))[3]] = ((int[])this.segments.elementAt(k))[0] + ((int[])this.segments.elementAt(k))[1] -
						this.lineBounds[0][((int[])this.segments.elementAt(k))[3]];
			}
			this.lineWidths[((int[])this.segments.elementAt(k))[3]] +=
					this.font.substringWidth(this.text, ((int[])this.segments.elementAt(k))[0], ((int[])this.segments.elementAt(k))[1]);
		}
		for (int k = 0; k < this.highlightCount; k++) {
			if (this.lineBounds[1][((int[])this.highlightSegments.elementAt(k))[3]] < ((int[])this.highlightSegments.elementAt(k))[0] +
					((int[])this.highlightSegments.elementAt(k))[1] - this.lineBounds[0][((int[])this.highlightSegments.elementAt(k))[3]]) {
				this.lineBounds[1][((int[])this.highlightSegments.elementAt(k))[3]] = ((int[])this.highlightSegments.elementAt(k))[0] +
						((int[])this.highlightSegments.elementAt(k))[1] - this.lineBounds[0][((int[])this.highlightSegments.elementAt(k))[3]];
			}
			this.lineWidths[((int[])this.highlightSegments.elementAt(k))[3]] +=
					this.font.substringWidth(this.text, ((int[])this.highlightSegments.elementAt(k))[0], ((int[])this.highlightSegments.elementAt(k))[1]);
		}
	}
}
