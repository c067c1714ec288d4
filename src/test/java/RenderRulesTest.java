import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules the 3D view rests on, through the renderer's own classes, with no map loaded. */
public class RenderRulesTest {
    @Test
    public void shadingDarkensWithDepthAndTheAlternateLookKeepsOnlyGreen() {
        Renderer.init(352, 416);
        int handle = ColorTable.add(new int[]{0xFF000000, 0xFF806040});
        assertEquals(0xFF806040, Palette.getShaded(handle, 65536)[1]);
        assertEquals(0xFF403020, Palette.getShaded(handle, 32768)[1]);
        assertEquals(0xFF000000, Palette.getShaded(handle, 0)[1]);
        // Full light up to 64 map units away, then less the farther; none in an unlit sector.
        assertEquals(65536, Renderer.shadeLookup(16 << 12, 65536));
        assertEquals(65536, Renderer.shadeLookup(64 << 12, 65536));
        assertTrue(Renderer.shadeLookup(256 << 12, 65536) < Renderer.shadeLookup(128 << 12, 65536));
        assertTrue(Renderer.shadeLookup(128 << 12, 65536) < 65536);
        assertEquals(0, Renderer.shadeLookup(16 << 12, 0));
        // Sector kind 3: the colour's brightness (0x80 + 2 * 0x60 + 0x40) / 4 = 0x60, in green.
        Palette.setAlternate(true);
        assertEquals(0xFF006000, Palette.getShaded(handle, 65536)[1]);
        Palette.setAlternate(false);
        assertEquals(0xFF806040, Palette.getShaded(handle, 65536)[1]);
    }

    @Test
    public void cellLevelDropsClosedColumnsOnlyAtItsEnds() {
        Renderer.init(352, 416);
        SpanBuffer.reset();
        SpanBuffer.beginCell();
        assertEquals(1, SpanBuffer.level);
        short[] top = SpanBuffer.spanTop[1];
        short[] bottom = SpanBuffer.spanBottom[1];
        assertEquals(208, bottom[175]);
        for (int c = 0; c < 176; c++) {
            if (c < 10 || c == 100 || c >= 170) {
                top[c] = 120;
                bottom[c] = 120;
            }
        }
        SpanBuffer.finishCell();
        // Column 100 is closed but lies inside the range, which stays 10 to 170.
        assertEquals(10, SpanBuffer.columnStart[1]);
        assertEquals(170, SpanBuffer.columnEnd[1]);
        assertTrue(SpanBuffer.boundsChanged());
        assertFalse(SpanBuffer.boundsChanged());
        assertEquals(10, SpanBuffer.clipStart(0, 60));
        assertEquals(30, SpanBuffer.clipStart(30, 60));
        assertEquals(170, SpanBuffer.clipEnd(120, 176));
        for (int c = 10; c < 170; c++) {
            top[c] = bottom[c];
        }
        SpanBuffer.finishCell();
        assertTrue(SpanBuffer.columnStart[1] >= SpanBuffer.columnEnd[1]);
        // Level 0, kept for what is drawn unclipped, is still wholly open.
        assertEquals(0, SpanBuffer.columnStart[0]);
        assertEquals(176, SpanBuffer.columnEnd[0]);
    }

    @Test
    public void columnWritesTwoByTwoPixelsAndLeavesTexelZeroUndrawn() {
        FrameBuffer.allocatePixels();
        ArrayUtil.fillInts(FrameBuffer.pixels, 7);
        // Four columns of four texels; column 1 holds colour 2, then a transparent texel.
        byte[] texture = new byte[16];
        texture[4] = 2;
        int[] palette = {0, 0, 0xFFAA0000};
        // Logical column 3, row 5, two rows.
        Rasterizer.drawMaskedColumn(2 * 3 + 704 * 5, 0, 65536, 2, texture, palette, 2, 1 << 16);
        int[] p = FrameBuffer.pixels;
        assertEquals(0xFFAA0000, p[6 + 10 * 352]);
        assertEquals(0xFFAA0000, p[7 + 10 * 352]);
        assertEquals(0xFFAA0000, p[6 + 11 * 352]);
        assertEquals(0xFFAA0000, p[7 + 11 * 352]);
        assertEquals(7, p[8 + 10 * 352]);
        assertEquals(7, p[6 + 12 * 352]);
        assertEquals(7, p[7 + 13 * 352]);
    }

    @Test
    public void aSpriteAboveTheTopEdgeLosesOnlyItsClippedRows() {
        Renderer.init(352, 416);
        FrameBuffer.allocatePixels();
        ArrayUtil.fillInts(FrameBuffer.pixels, 7);
        // Two columns, rows of colours 1, 2 and 1, drawn one row above the screen.
        int sprite = SpriteTable.addBytes(2, 3, new byte[]{1, 1, 2, 2, 1, 1}, 0);
        int handle = ColorTable.add(new int[]{0, 0xFF0000AA, 0xFF00AA00});
        FrameBuffer.drawSprite(0, -1, sprite, handle, 65536, false);
        int[] p = FrameBuffer.pixels;
        assertEquals(0xFF00AA00, p[1]);
        assertEquals(0xFF0000AA, p[352]);
        assertEquals(7, p[2 * 352]);
    }
}
