package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite built from six short tables read from a MapLoader. Regions are four shorts each (x, y,
 * width, height in the image), and draw commands are four shorts per patch.
 */
public class Sprite {
    public short[] regionData;
    public short[][] vertexFrames;
    public short[][] drawCommands;
    public short[][] indexFrames;
    public short[] alphaData;
    public short[][] pointFrames;
    public int regionCount;
    public int sequenceCount;
    public int frameCount;
    public Image image;
    public Image[] images;
    public boolean useImageArray;
    public static final int TRANSFORM_NONE = 0;
    public static final int TRANSFORM_MIRROR_ROT180 = 1;
    public static final int TRANSFORM_MIRROR = 2;
    public static final int TRANSFORM_ROT180 = 3;
    public static final int TRANSFORM_MIRROR_ROT270 = 4;
    public static final int TRANSFORM_ROT90 = 5;
    public static final int TRANSFORM_ROT270 = 6;
    public static final int TRANSFORM_MIRROR_ROT90 = 7;
    public static boolean useDrawRegion = true;
    /**
     * Indexed [sprite transform][patch direction] to give the direction passed to drawRegion.
     * paintFrame skips it for transform 0.
     */
    private static final byte[][] transformTable = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 6, 7, 4, 5},
            {2, 3, 0, 1, 5, 4, 7, 6},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {5, 4, 7, 6, 2, 3, 0, 1},
            {6, 7, 4, 5, 1, 0, 3, 2},
            {7, 6, 5, 4, 3, 2, 1, 0}
    };
    /**
     * Slots 0-3 hold the current clip (x, y, width, height) and slots 4-7 the single saved copy,
     * shared by every Sprite.
     */
    private static int[] clipStack = new int[8];

    /**
     * Reads tables index..index+5, then takes images from the sprite at index+6: index 10 reads
     * 10-15 and copies from 16. useImageArray is false here, so only the single image is copied.
     */
    public Sprite(MapLoader loader, int index) {
        image = null;
        images = null;
        useImageArray = false;
        readData(loader, index);
        index += 6;
        copyFrom(loader.getSprite(index));
    }
    /**
     * A sprite holding only an image, as MapLoader.getSprite gives it.
     */
    public Sprite(Image image) {
        this.image = image;
    }
    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: x 0 width 10
     * against a clip at x 10 returns true.
     */
    public static boolean intersects(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight) {
        return clipY + clipHeight >= y && clipY <= y + height && clipX + clipWidth >= x && clipX <= x + width;
    }
    /**
     * Only one level is kept, so pushing again overwrites the saved clip.
     */
    public static void pushClip(int x, int y, int width, int height) {
        Sprite.clipStack[4] = Sprite.clipStack[0];
        Sprite.clipStack[5] = Sprite.clipStack[1];
        Sprite.clipStack[6] = Sprite.clipStack[2];
        Sprite.clipStack[7] = Sprite.clipStack[3];
        Sprite.clipStack[0] = x;
        Sprite.clipStack[1] = y;
        Sprite.clipStack[2] = width;
        Sprite.clipStack[3] = height;
    }
    /**
     * Goes through pushClip, so the clip being replaced becomes the saved one and a second pop
     * returns to it.
     */
    public static void popClip() {
        Sprite.pushClip(Sprite.clipStack[4], Sprite.clipStack[5], Sprite.clipStack[6], Sprite.clipStack[7]);
    }
    /**
     * Copies entry index of vertexFrames[sequence], four shorts from index*4 (index 3 reads shorts
     * 12-15), into out[0..3], reordered and negated by transform. A transform outside 1-7 copies
     * unchanged. On a bad sequence or index, a missing table, or out shorter than 4, all of out is
     * zeroed and false returned. A null out returns false.
     */
    public final boolean getQuad(int[] out, int sequence, int index, int transform) {
        if (out == null) {
            return false;
        } else {
            int offset;
            if (sequence >= 0 && sequence < this.sequenceCount && this.vertexFrames != null && index >= 0 && (offset = index << 2) <= this.vertexFrames[sequence].length - 4 && out.length >= 4) {
                short[] quad = this.vertexFrames[sequence];
                switch (transform) {
                    case 1:
                        out[0] = quad[offset++];
                        out[3] = -quad[offset++];
                        out[2] = quad[offset++];
                        out[1] = -quad[offset++];
                        return true;
                    case 2:
                        out[2] = -quad[offset++];
                        out[1] = quad[offset++];
                        out[0] = -quad[offset++];
                        out[3] = quad[offset++];
                        return true;
                    case 3:
                        out[2] = -quad[offset++];
                        out[3] = -quad[offset++];
                        out[0] = -quad[offset++];
                        out[1] = -quad[offset++];
                        return true;
                    case 4:
                        out[1] = quad[offset++];
                        out[0] = quad[offset++];
                        out[3] = quad[offset++];
                        out[2] = quad[offset++];
                        return true;
                    case 5:
                        out[1] = quad[offset++];
                        out[2] = -quad[offset++];
                        out[3] = quad[offset++];
                        out[0] = -quad[offset++];
                        return true;
                    case 6:
                        out[3] = -quad[offset++];
                        out[0] = quad[offset++];
                        out[1] = -quad[offset++];
                        out[2] = quad[offset++];
                        return true;
                    case 7:
                        out[3] = -quad[offset++];
                        out[2] = -quad[offset++];
                        out[1] = -quad[offset++];
                        out[0] = -quad[offset++];
                        return true;
                    default:
                        out[0] = quad[offset++];
                        out[1] = quad[offset++];
                        out[2] = quad[offset++];
                        out[3] = quad[offset++];
                        return true;
                }
            } else {
                for (offset = 0; offset < out.length; ++offset) {
                    out[offset] = 0;
                }
                return false;
            }
        }
    }
    /**
     * When getIndexAt gives -1, out is left as it was.
     */
    public final void getQuadAt(int[] out, int frame, int sequenceIndex, int index, int transform) {
        int sequence = this.getIndexAt(frame, sequenceIndex);
        if (sequence < 0) {
            return;
        }
        this.getQuad(out, sequence, index, transform);
    }
    /**
     * Returns indexFrames[index][sequenceIndex], wrapping sequenceIndex by the row length: with a
     * row of 5, sequenceIndex 7 gives entry 2. It returns -1 for an index outside 0..frameCount-1,
     * a negative sequenceIndex or an empty row.
     */
    public final int getIndexAt(int index, int sequenceIndex) {
        if (index >= 0 && index < this.frameCount) {
            if (sequenceIndex >= 0 && this.indexFrames[index].length != 0) {
                if (sequenceIndex >= this.indexFrames[index].length) {
                    sequenceIndex %= this.indexFrames[index].length;
                }
                // Only the low byte is kept, so a stored -1 reads as 255.
                return this.indexFrames[index][sequenceIndex] & 255;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
    /**
     * Works like getQuad but reads two shorts per point from pointFrames, starting at index*2.
     * Transforms 4-7 swap x and y.
     */
    public final boolean getPoint(int[] out, int sequence, int index, int transform) {
        if (out == null) {
            return false;
        } else {
            int offset;
            if (sequence >= 0 && sequence < this.sequenceCount && this.pointFrames != null && index >= 0 && (offset = index << 1) <= this.pointFrames[sequence].length - 2 && out.length >= 2) {
                switch (transform) {
                    case 1:
                        out[0] = this.pointFrames[sequence][offset++];
                        out[1] = -this.pointFrames[sequence][offset++];
                        return true;
                    case 2:
                        out[0] = -this.pointFrames[sequence][offset++];
                        out[1] = this.pointFrames[sequence][offset++];
                        return true;
                    case 3:
                        out[0] = -this.pointFrames[sequence][offset++];
                        out[1] = -this.pointFrames[sequence][offset++];
                        return true;
                    case 4:
                        out[1] = this.pointFrames[sequence][offset++];
                        out[0] = this.pointFrames[sequence][offset++];
                        return true;
                    case 5:
                        out[1] = this.pointFrames[sequence][offset++];
                        out[0] = -this.pointFrames[sequence][offset++];
                        return true;
                    case 6:
                        out[1] = -this.pointFrames[sequence][offset++];
                        out[0] = this.pointFrames[sequence][offset++];
                        return true;
                    case 7:
                        out[1] = -this.pointFrames[sequence][offset++];
                        out[0] = -this.pointFrames[sequence][offset++];
                        return true;
                    default:
                        out[0] = this.pointFrames[sequence][offset++];
                        out[1] = this.pointFrames[sequence][offset++];
                        return true;
                }
            } else {
                for (offset = 0; offset < out.length; ++offset) {
                    out[offset] = 0;
                }
                return false;
            }
        }
    }
    /**
     * Resolves the sequence with getIndexAt, then reads a point through getPoint. Returns false
     * when the lookup fails.
     */
    public final boolean getPointAt(int[] out, int frame, int sequenceIndex, int index, int transform) {
        frame = this.getIndexAt(frame, sequenceIndex);
        if (frame < 0) {
            return false;
        } else {
            return this.getPoint(out, frame, index, transform);
        }
    }
    /**
     * useImageArray is left as it is.
     */
    public final void setImage(Image image) {
        this.image = null;
        this.images = null;
        this.image = image;
    }
    /**
     * Shares the other sprite's image or array by reference, chosen by this sprite's own
     * useImageArray.
     */
    public final void copyFrom(Sprite sprite) {
        this.image = null;
        this.images = null;
        if (this.useImageArray) {
            this.images = sprite.images;
        } else {
            this.image = sprite.image;
        }
    }
    /**
     * Draws each patch of the frame at its x, y offset from (xPos, yPos). A frame outside
     * 0..sequenceCount-1 or a transform outside 0-7 draws nothing, but the clip slots are still
     * reset.
     */
    public void paintFrame(int xPos, int yPos, int frame, int transform, Graphics g) {
        // Saves the current clip and makes the full screen the culling clip, so popClip afterwards
        // restores the caller's clip.
        Sprite.clipStack[4] = Sprite.clipStack[0];
        Sprite.clipStack[5] = Sprite.clipStack[1];
        Sprite.clipStack[6] = Sprite.clipStack[2];
        Sprite.clipStack[7] = Sprite.clipStack[3];
        Sprite.clipStack[0] = 0;
        Sprite.clipStack[1] = 0;
        Sprite.clipStack[2] = GameScreen.screenWidth;
        Sprite.clipStack[3] = GameScreen.screenHeight;
        if (frame >= 0 && frame < this.sequenceCount && transform >= 0 && transform <= 7) {
            short[] commands = this.drawCommands[frame];
            int commandLength = commands.length;
            int pos = 0;
            while(true) {
                // Each patch takes four shorts, so the array length must be a multiple of four.
                while(pos < commandLength) {
                    short patchIndex = commands[pos++];
                    // Region r starts at short r*4 of regionData: patch 3 reads shorts 12-15. With
                    // an image array, regionOffset >> 2 gives the patch index back and the whole
                    // image is the region.
                    int regionOffset = patchIndex << 2;
                    short dir = commands[pos++];
                    short patchX = commands[pos++];
                    short patchY = commands[pos++];
                    short regionXPos;
                    short regionYPos;
                    int regionWidth;
                    int regionHeight;
                    if (this.useImageArray) {
                        regionXPos = 0;
                        regionYPos = 0;
                        regionWidth = this.images[regionOffset >> 2].getWidth();
                        regionHeight = this.images[regionOffset >> 2].getHeight();
                    } else {
                        regionXPos = this.regionData[regionOffset++];
                        regionYPos = this.regionData[regionOffset++];
                        regionWidth = this.regionData[regionOffset++];
                        regionHeight = this.regionData[regionOffset];
                    }
                    if (transform > 0) {
                        dir = Sprite.transformTable[transform][dir];
                    }
                    // Directions 4-7 are the quarter-turn transforms, so width and height swap on
                    // screen.
                    int outputWidth = dir >= 4 ? regionHeight : regionWidth;
                    int outputHeight = dir >= 4 ? regionWidth : regionHeight;
                    int drawX;
                    int drawY;
                    // Places the patch's top-left corner for the mirrored or rotated sprite. Under
                    // TRANSFORM_MIRROR with xPos 100, a patch at x 5 that is 10 wide is drawn from
                    // 85 to 95.
                    switch (transform) {
                        case 1:
                            drawX = xPos + patchX;
                            drawY = yPos - patchY - outputHeight;
                            break;
                        case 2:
                            drawX = xPos - patchX - outputWidth;
                            drawY = yPos + patchY;
                            break;
                        case 3:
                            drawX = xPos - patchX - outputWidth;
                            drawY = yPos - patchY - outputHeight;
                            break;
                        case 4:
                            drawX = xPos + patchY;
                            drawY = yPos + patchX;
                            break;
                        case 5:
                            drawX = xPos - patchY - outputWidth;
                            drawY = yPos + patchX;
                            break;
                        case 6:
                            drawX = xPos + patchY;
                            drawY = yPos - patchX - outputHeight;
                            break;
                        case 7:
                            drawX = xPos - patchY - outputWidth;
                            drawY = yPos - patchX - outputHeight;
                            break;
                        default:
                            drawX = xPos + patchX;
                            drawY = yPos + patchY;
                    }
                    // The clip tested here is always the full screen set above; it is applied
                    // shifted by GameScreen.offsetX.
                    if (Sprite.intersects(drawX, drawY, outputWidth, outputHeight, Sprite.clipStack[0], Sprite.clipStack[1], Sprite.clipStack[2], Sprite.clipStack[3])) {
                        g.setClip(Sprite.clipStack[0] + GameScreen.offsetX, Sprite.clipStack[1], Sprite.clipStack[2], Sprite.clipStack[3]);
                        if (this.useImageArray) {
                            this.drawRegion(g, this.images[regionOffset >> 2], 0, 0, regionWidth, regionHeight, dir, drawX, drawY);
                        } else {
                            this.drawRegion(g, this.image, regionXPos, regionYPos, regionWidth, regionHeight, dir, drawX, drawY);
                        }
                    }

                    // Reset after every patch because drawRegion narrows the clip with clipRect.
                    g.setClip(GameScreen.offsetX, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                }
                return;
            }
        }
    }
    /**
     * The first argument picks the indexFrames row and the second the entry in it. A failed lookup
     * gives -1, for which paintFrame draws nothing.
     */
    public void paintFrameAt(int xPos, int yPos, int frame, int sequenceIndex, int transform, Graphics g) {
        frame = this.getIndexAt(frame, sequenceIndex);
        this.paintFrame(xPos, yPos, frame, transform, g);
    }
    /**
     * Needs at least one image per region. Otherwise nothing changes and false is returned.
     */
    public boolean setImages(Image[] images) {
        if (images != null && images.length >= this.regionCount) {
            this.image = null;
            this.images = null;
            this.images = images;
            return this.useImageArray = true;
        } else {
            return false;
        }
    }
    private void drawRegion(Graphics g, Image img, int srcX, int srcY, int srcWidth, int srcHeight, int transform, int spriteX, int spriteY) {
        if (transform >= -40 && transform <= GameScreen.screenWidth + 40) {
            // The clip is narrowed before drawing because the fallback path draws the whole image.
            // Width and height swap for directions 4-7.
            if (transform < 4) {
                g.clipRect(spriteX + GameScreen.offsetX, spriteY, srcWidth, srcHeight);
            } else {
                g.clipRect(spriteX + GameScreen.offsetX, spriteY, srcHeight, srcWidth);
            }

            if (Sprite.useDrawRegion) {
                g.drawRegion(img, srcX, srcY, srcWidth, srcHeight, transform, spriteX + GameScreen.offsetX, spriteY, GameScreen.ANCHOR_TOP_LEFT);
            } else {
                // Without drawRegion the whole image is shifted so the region lands at spriteX,
                // spriteY. Margins are what lies right of and below the region: image 100 wide,
                // srcX 30, srcWidth 20 gives rightMargin 50, so a mirrored draw starts 50 left of
                // spriteX.
                int rightMargin = img.getWidth() - srcWidth - srcX;
                int bottomMargin = img.getHeight() - srcHeight - srcY;
                int drawX;
                int drawY;
                // transform becomes the DirectGraphics flip/rotate manipulation
                switch (transform) {
                    case 1:
                        drawX = spriteX - srcX;
                        drawY = spriteY - bottomMargin;
                        transform = DirectGraphics.FLIP_VERTICAL;
                        break;
                    case 2:
                        drawX = spriteX - rightMargin;
                        drawY = spriteY - srcY;
                        transform = DirectGraphics.FLIP_HORIZONTAL;
                        break;
                    case 3:
                        drawX = spriteX - rightMargin;
                        drawY = spriteY - bottomMargin;
                        transform = 180;
                        break;
                    case 4:
                        drawX = spriteX - srcY;
                        drawY = spriteY - srcX;
                        transform = DirectGraphics.FLIP_VERTICAL | 90;
                        break;
                    case 5:
                        drawX = spriteX - bottomMargin;
                        drawY = spriteY - srcX;
                        transform = 270;
                        break;
                    case 6:
                        drawX = spriteX - srcY;
                        drawY = spriteY - rightMargin;
                        transform = 90;
                        break;
                    case 7:
                        drawX = spriteX - bottomMargin;
                        drawY = spriteY - rightMargin;
                        transform = DirectGraphics.FLIP_HORIZONTAL | 90;
                        break;
                    default:
                        drawX = spriteX - srcX;
                        drawY = spriteY - srcY;
                        break;
                }

                DirectUtils.getDirectGraphics(g).drawImage(img, drawX + GameScreen.offsetX, drawY, GameScreen.ANCHOR_TOP_LEFT, transform);
            }
        }
    }
    /**
     * Reads six consecutive loader entries in a fixed order: regions, vertex frames, draw
     * commands, index frames, alpha data, point frames. The constructor relies on this count of
     * six.
     */
    private void readData(MapLoader loader, int index) {
        this.setData(loader.getShorts(index++),
                loader.getShortTable(index++),
                loader.getShortTable(index++),
                loader.getShortTable(index++),
                loader.getShorts(index++),
                loader.getShortTable(index++)
        );
    }

    /**
     * Counts come from array lengths, with four shorts per region, so 40 shorts give 10 regions. A
     * null table leaves its count as it was.
     */
    private void setData(short[] regionData, short[][] vertexFrames, short[][] drawCommands, short[][] indexFrames, short[] alphaData, short[][] pointFrames) {
        this.regionData = regionData;
        this.vertexFrames = vertexFrames;
        this.drawCommands = drawCommands;
        this.indexFrames = indexFrames;
        this.alphaData = alphaData;
        this.pointFrames = pointFrames;
        if (this.regionData != null) {
            this.regionCount = this.regionData.length >> 2;
        }

        if (this.drawCommands != null) {
            this.sequenceCount = this.drawCommands.length;
        }

        if (this.indexFrames != null) {
            this.frameCount = this.indexFrames.length;
        }
    }
}
