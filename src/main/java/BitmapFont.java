/*
 * Draws text from up to three bitmap fonts kept in static slots 0 to 2. loadFont fills a slot's
 * spacing, leading, width table, character map and FontSheet handle and marks it ready with -2,
 * while ensureLoaded maps a resource ordinal to its slot and asks ResourceLoader for it while that
 * slot's state is still 0. Measuring and drawing turn each char into a glyph index through
 * glyphIndex, then take its width from the table or, without one, the sheet's cell width. A slot
 * that is not ready measures as zero-width cells and drawString draws nothing for it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

abstract class BitmapFont {

    /**
     * Four rows of three, one entry per slot: state at 0 to 2 (-2 once loaded), spacing at 3 to 5,
     * leading at 6 to 8 and the FontSheet handle at 9 to 11.
     */
    private static int[] metrics;
    private static final byte[][] glyphData;
    private static final byte[][] charMap;

    static {
        metrics = new int[12];
        glyphData = new byte[3][];
        charMap = new byte[3][];
    }



    static final void loadFont(int index, int sheetData, int spacing, int charHeight, byte[] glyphTable, byte[] charTable) {
        metrics[index + 3] = spacing;
        metrics[index + 6] = charHeight;
        glyphData[index] = glyphTable;
        charMap[index] = charTable;
        metrics[index + 9] = FontSheet.load(sheetData);
        metrics[index + 0] = -2;
    }

    /**
     * A non-null stream means the resource is already present, so it is closed unread; only a null
     * result leads to request. Exceptions are dropped.
     */
    private static final void loadResource(int i, int ordinal) {
        try {
            InputStream in;
            if ((in = ResourceLoader.open(ordinal)) != null) {
                in.close();
                return;
            }
            ResourceLoader.request(i, ordinal);
        } catch (Exception e) {
        }
    }



    private static final int getCellWidth(int i) {
        if (metrics[i + 0] == -2)
            return FontSheet.getCellWidth(metrics[i + 9]);
        else
            return 0;
    }

    private static final int getCellHeight(int i) {
        if (metrics[i + 0] == -2)
            return FontSheet.getCellHeight(metrics[i + 9]);
        else
            return 0;
    }

    public static final int stringWidth(int i, String s) {
        // Without a width table every char is one cell wide.
        if (glyphData[i] == null)
            return s.length() * getCellWidth(i) + (s.length() - 1) * metrics[i + 3];
        // Gaps fall only between chars: "AB" with widths 5 and 6 and spacing 1 gives 1 + 6 + 5 =
        // 12. An empty string yields minus the spacing.
        int totalWidth = (s.length() - 1) * metrics[i + 3];
        for (int ndx = s.length(); --ndx >= 0; )
            totalWidth += charWidth(i, s.charAt(ndx));
        return totalWidth;
    }

    public static final int charWidth(int i, char c) {
        if (glyphData[i] == null)
            return getCellWidth(i);
        int ndx;
        if ((ndx = glyphIndex(i, c)) != -1)
            return glyphData[i][ndx];
        return 0;
    }

    public static final int getLineHeight(int i) {
        return getCellHeight(i);
    }



    public static final int getSpacing(int i) {
        return metrics[i + 3];
    }

    public static final int getLeading(int i) {
        return metrics[i + 6];
    }

    /**
     * Chars below 32 never map. With a map, 'A' (65) reads entry 33 as an unsigned byte; without
     * one, 'A' is glyph 33 itself.
     */
    private static final int glyphIndex(int i, char c) {
        int ndx = c - 32;
        if (charMap[i] != null)
            if (ndx < 0 || ndx >= charMap[i].length)
                return -1;
            else
                return charMap[i][ndx] & 0xff;
        if (ndx >= 0)
            return ndx;
        return -1;
    }

    public static final void drawString(int i, Graphics g, String s,
                                        int x, int y, int align) {
        // Bits 8 and 1 shift x left by the full or half width, and bits 32, 64 and 2 lift y by the
        // line height, the leading or half the line height; these values match the Graphics
        // anchors RIGHT, HCENTER, BOTTOM, BASELINE and VCENTER.
        if ((align & 8) != 0)
            x -= stringWidth(i, s);
        else if ((align & 1) != 0)
            x -= stringWidth(i, s) >> 1;
        if ((align & 32) != 0)
            y -= getLineHeight(i);
        else if ((align & 64) != 0)
            y -= getLeading(i);
        else if ((align & 2) != 0)
            y -= getLineHeight(i) >> 1;
        boolean isNative = metrics[i + 0] == -2;
        int imageIndex = metrics[i + 9];
        int gap = metrics[i + 3];
        int len = s.length();
        for (int ndx = 0; ndx < len; ndx++) {
            char c = s.charAt(ndx);
            int charIdx;
            // Unmapped chars, and any char in a slot that is not ready, neither draw nor advance
            // x.
            if ((charIdx = glyphIndex(i, c)) != -1)
                if (isNative) {
                    FontSheet.drawGlyph(imageIndex, g, charIdx, x, y);
                    if (glyphData[i] == null)
                        x += getCellWidth(i) + gap;
                    else
                        x += glyphData[i][charIdx] + gap;
                }
        }

    }

    public static final void drawChar(int i, Graphics g, char c,
                                      int x, int y, int align) {
        if ((align & 8) != 0)
            x -= charWidth(i, c);
        else if ((align & 1) != 0)
            x -= charWidth(i, c) >> 1;
        if ((align & 32) != 0)
            y -= getLineHeight(i);
        else if ((align & 64) != 0)
            y -= getLeading(i);
        else if ((align & 2) != 0)
            y -= getLineHeight(i) >> 1;
        int charIdx;
        if ((charIdx = glyphIndex(i, c)) != -1)
            if (metrics[i + 0] == -2)
                FontSheet.drawGlyph(metrics[i + 9], g, charIdx, x, y);
            else
                FontSheet.drawGlyph(metrics[i + 9], g, charIdx, x, y);
    }

    /**
     * Ordinal 44 maps to slot 0 and 45 to slot 1; the slot is returned even while its font is
     * still missing.
     */
    public static final int ensureLoaded(int i) {
        int objIdx = i - 44;
        if (metrics[objIdx + 0] == 0)
            loadResource(objIdx, i);
        return objIdx;
    }

}
