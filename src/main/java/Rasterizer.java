/**
 * Writers into FrameBuffer.pixels. A logical pixel is 2x2 screen pixels, so a position is
 * 2 * column + 704 * row and a row step is 704. Textures are stored column by column: texel
 * (u, v) is at (u << heightLog2) + v. Texel 0 is transparent for the masked writers.
 */
abstract class Rasterizer {
    private static final void put(int[] pixels, int pos, int color) {
        pixels[pos] = color;
        pixels[pos + 1] = color;
        pixels[pos + 352] = color;
        pixels[pos + 353] = color;
    }

    /** A wall column of count rows; v starts at texBase and grows by texStep (16.16) a row. */
    public static final void drawOpaqueColumn(int pos, int texBase, int texStep, int count, byte[] texture,
                                              int[] palette, int heightLog2, int texCoord) {
        int[] pixels = FrameBuffer.pixels;
        int column = texCoord >> 16 << heightLog2;
        int mask = (1 << heightLog2) - 1;
        while (--count >= 0) {
            put(pixels, pos, palette[texture[column + (texBase >> 16 & mask)] & 0xFF]);
            texBase += texStep;
            pos += 704;
        }
    }

    public static final void drawMaskedColumn(int pos, int texBase, int texStep, int count, byte[] texture,
                                              int[] palette, int heightLog2, int texCoord) {
        int[] pixels = FrameBuffer.pixels;
        int column = texCoord >> 16 << heightLog2;
        int mask = (1 << heightLog2) - 1;
        while (--count >= 0) {
            int texel = texture[column + (texBase >> 16 & mask)] & 0xFF;
            if (texel != 0) {
                put(pixels, pos, palette[texel]);
            }
            texBase += texStep;
            pos += 704;
        }
    }

    /** A floor or ceiling span of width columns; u and v (16.16 texels) step per column. */
    public static final void drawSpan(int pos, int width, int u, int v, int du, int dv, byte[] texture,
                                      int[] palette, int textureWidth, int heightLog2) {
        int[] pixels = FrameBuffer.pixels;
        int uMask = textureWidth - 1;
        int vMask = (1 << heightLog2) - 1;
        while (--width >= 0) {
            put(pixels, pos, palette[texture[((u >> 16 & uMask) << heightLog2) + (v >> 16 & vMask)] & 0xFF]);
            u += du;
            v += dv;
            pos += 2;
        }
    }

    /** drawSpan for a 64 by 64 texture. */
    public static final void drawSpan64(int pos, int width, int u, int v, int du, int dv, byte[] texture,
                                        int[] palette) {
        int[] pixels = FrameBuffer.pixels;
        while (--width >= 0) {
            put(pixels, pos, palette[texture[((u >> 16 & 63) << 6) + (v >> 16 & 63)] & 0xFF]);
            u += du;
            v += dv;
            pos += 2;
        }
    }

    public static final void drawSpanMasked(int pos, int width, int u, int v, int du, int dv, byte[] texture,
                                            int[] palette, int textureWidth, int heightLog2) {
        int[] pixels = FrameBuffer.pixels;
        int uMask = textureWidth - 1;
        int vMask = (1 << heightLog2) - 1;
        while (--width >= 0) {
            int texel = texture[((u >> 16 & uMask) << heightLog2) + (v >> 16 & vMask)] & 0xFF;
            if (texel != 0) {
                put(pixels, pos, palette[texel]);
            }
            u += du;
            v += dv;
            pos += 2;
        }
    }

    /** One colour down count rows. */
    public static final void plot(int pos, int count, int color) {
        int[] pixels = FrameBuffer.pixels;
        while (--count >= 0) {
            put(pixels, pos, color);
            pos += 704;
        }
    }
}
