/*
 * Holds one 352 x 416 ARGB frame (146432 ints), which drawPixels copies to the screen with
 * Graphics.drawRGB; allocatePixels must run before any draw. drawSprite copies a palette-indexed
 * sprite into the frame and clips it to the frame edges. It skips colour index 0 as transparent
 * and, when mirrored, reads the columns right to left.
 */
import javax.microedition.lcdui.Graphics;

abstract class FrameBuffer {
    public static int[] pixels;

    public static final void allocatePixels() {
        pixels = new int[146432];
    }

    public static final void releasePixels() {
        pixels = null;
    }

    public static final void drawPixels(Graphics g, int x, int y, boolean mirror) {
        g.drawRGB(pixels, 0, 352, x, y, 352, 416, mirror);
    }

    // Sprite pixel data is stored column by column.
    public static final void drawSprite(int x, int y, int spriteId, int paletteSet, int paletteIndex, boolean mirror) {
        int[] dstPixels = pixels;
        byte[] pixelData = SpriteTable.getData(spriteId);
        int width = SpriteTable.getWidth(spriteId);
        int height = SpriteTable.getHeight(spriteId);
        int pitch = width;
        int offset = 0;
        int stride = height;

        if (mirror) {
            offset = (width - 1) * height;
        }

        if (x < 0) {
            pitch += x;

            if (mirror) {
                // Left clipping drops -x source columns: x -3 on a 10 x 8 sprite leaves 7 columns
                // starting at offset 24, or at column 6 (offset 48) when mirrored.
                offset = (width + x - 1) * height;
            } else {
                offset = -x * height;
            }

            x = 0;
        }

        if (x + pitch > 352) {
            pitch = 352 - x;
        }

        int rows = height;

        if (y < 0) {
            // Rows clipped at the top are skipped at the start of each column.
            rows += y;
            offset -= y;
            y = 0;
        }

        if (y + rows > 416) {
            rows = 416 - y;
        }

        if (mirror) {
            stride = -stride;
        }

        int[] palette = Palette.getShaded(paletteSet, paletteIndex);
        int destIndex = x + y * 352;

        // After a column's rows, offset moves by stride - rows to the next column's first kept
        // row, skipping clipped rows: +0 when nothing is clipped, -2 * height when mirrored.
        for (int column = pitch; --column >= 0; offset += stride - rows) {
            for (int row = rows; --row >= 0; destIndex += 352) {
                byte colorIndex;

                if ((colorIndex = pixelData[offset++]) != 0) {
                    dstPixels[destIndex] = palette[colorIndex];
                }
            }

            // Moves back up over the rows just written and one pixel right.
            destIndex += 1 - rows * 352;
        }

    }
}
