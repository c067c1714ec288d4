/*
 * Wraps a string to a width, splits it into lines and draws a scrollable window of them. setText
 * must run first, because it fills the line array and the height fields that paint and the
 * fixed-point line counts read. The caller drives scrolling through setScrollPos, using
 * getLineCountFixed and getVisibleLines as the range in the same 16.16 units.
 */
import javax.microedition.lcdui.Graphics;

abstract class TextPager {
  private static int fontId;
  private static int width;
  public static int height;
  public static String[] lines;
  private static int[] lineY;
  // 16.16 fixed-point line index of the first visible line
  private static int scrollPos;
  private static int align;
  private static int totalHeight;

  public static final void clearText() {
    lines = null;
  }

  public static final void setText(
      String text, int width, int maxHeight, int align) {
    TextPager.width = width;
    fontId = BitmapFont.ensureLoaded(44);
    // The wrapped text has newlines inserted, and splitting on them gives one entry per display
    // line.
    lines = StringUtil.split(TextLayout.wrap(text, fontId, width), '\n');
    lineY = TextLayout.lineStates(lines);
    totalHeight = measureTotalHeight();
    // The visible height is capped at the full text height, so short text gets a smaller box.
    height = MathUtil.min(maxHeight, totalHeight);
    scrollPos = 0;
    TextPager.align = align;
  }

  private static final int measureTotalHeight() {
    int total = 0;

    for (int i = 0; i < lines.length; i++) {
      if (lines[i] != null) {
        total += MenuLayout.getCellHeight(fontId);
      }
    }
    return total;
  }

  public static final void paint(
      Graphics g, int x, int y, boolean showScroll) {
    paintScrolled(g, x, y, showScroll, 0);
  }

  public static final void paintScrolled(
      Graphics g, int x, int y, boolean showScroll, int scrollOffset) {
    if (showScroll) {
      g.setClip(x, y, width, height);
    }

    int lineH = MenuLayout.getCellHeight(fontId);
    // Only the integer part of the 16.16 position picks the first line.
    int startLine = scrollPos >> 16;
    // For example, a height of 100 with 20-pixel cells shows lines startLine to startLine+4,
    // clipped at the end of the array.
    int endLine = MathUtil.min(
        lines.length,
        startLine + (height / lineH));
    int cy = y;

    for (int i = startLine; i < endLine; i++) {
      String line = lines[i];
      int offset = 0;

      // A positive offset is passed to the top line and a negative one, made positive, to the
      // bottom line. This lets partly scrolled edge lines be drawn shifted.
      if ((scrollOffset > 0) && (i == startLine)) {
        offset = scrollOffset;
      } else if ((scrollOffset < 0) && (i == (endLine - 1))) {
        offset = -scrollOffset;
      }

      if (line != null) {
        // Align 4 draws lines at x. Any other value centres each line in the width and snaps the
        // result to the cell grid.
        if (align == 4) {
          MenuLayout.drawWrappedText(
              fontId, g, line, x, cy, offset, lineY[i], true);
        } else {
          int centeredX = x + ((width - TextLayout.stringWidth(fontId, line)) / 2);
          centeredX = MenuLayout.snapToCellWidth(centeredX);
          MenuLayout.drawWrappedText(
              fontId, g, line, centeredX, cy, offset, lineY[i], true);
        }

        cy += lineH;
      }
    }

    if (showScroll) {
      // Restores the full 352x416 screen clip after drawing inside the text box.
      g.setClip(0, 0, 352, 416);
    }
  }

  public static final int getLineCountFixed() {
    // For example, a total height of 200 with 20-pixel cells gives 10 << 16.
    return (totalHeight << 16) / MenuLayout.getCellHeight(fontId);
  }

  public static final int getVisibleLines() {
    return (height << 16) / MenuLayout.getCellHeight(fontId);
  }

  public static final void setScrollPos(int scrollPos) {
    TextPager.scrollPos = scrollPos;
  }
}
