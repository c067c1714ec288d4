import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Font sheets: the device font in one colour per sheet number. Sheets 44 to 46 back the menu
 * fonts (44 plain text, 45 highlighted, 46 white) and sheet 15 the soft key labels. Glyphs are
 * drawn centred in the menu cell, so every character takes one MenuLayout cell.
 */
abstract class FontSheet {
    private static final int[] numbers = new int[4];
    private static final int[] colors = new int[4];
    private static final Font[] fonts = new Font[4];
    private static int count;

    /** The handle of sheet number, made on first use. */
    public static final int load(int number) {
        for (int i = 0; i < count; i++) {
            if (numbers[i] == number) {
                return i;
            }
        }
        numbers[count] = number;
        fonts[count] = Font.getFont(Font.FACE_SYSTEM, number == 45 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
        colors[count] = number == 44 ? 0xCC9944 : number == 45 ? 0xFFEEBB : number == 46 ? 0xFFFFFF : 0xFFBB44;
        return count++;
    }

    public static final int getCellWidth(int sheet) {
        return MenuLayout.cellWidth;
    }

    public static final int getCellHeight(int sheet) {
        return MenuLayout.cellHeight;
    }

    public static final int stringWidth(int sheet, String text) {
        return fonts[sheet].stringWidth(text);
    }

    public static final int getAscent(int sheet) {
        return fonts[sheet].getBaselinePosition();
    }

    /** Glyph n is character n + 32. */
    public static final void drawGlyph(int sheet, Graphics g, int glyph, int x, int y) {
        g.setFont(fonts[sheet]);
        g.setColor(colors[sheet]);
        g.drawChar((char) (glyph + 32), x + MenuLayout.cellWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static final void drawString(int sheet, Graphics g, String text, int x, int y) {
        g.setFont(fonts[sheet]);
        g.setColor(colors[sheet]);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
