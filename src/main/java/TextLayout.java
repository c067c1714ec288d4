import javax.microedition.lcdui.Graphics;

/**
 * Menu text with colour marks: "<c1>" switches to the highlight font (45) and "<c0>" back to the
 * text's own font. A state is the mark in force, 0 or 1; a text may start in either. Positions
 * and widths count visible characters only, never the marks.
 */
abstract class TextLayout {
    /** True when a colour mark starts at i. */
    private static final boolean isMark(String text, int i) {
        return text.startsWith("<c", i) && i + 3 < text.length() && text.charAt(i + 3) == '>';
    }

    private static final String strip(String text) {
        StringBuffer visible = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (isMark(text, i)) {
                i += 3;
            } else {
                visible.append(text.charAt(i));
            }
        }
        return visible.toString();
    }

    public static final int stringWidth(int font, String text) {
        return BitmapFont.stringWidth(font, strip(text));
    }

    public static final int measure(String text) {
        return strip(text).length();
    }

    /** Breaks text into lines no wider than width at its spaces; '\n' always breaks. */
    public static final String wrap(String text, int font, int width) {
        StringBuffer out = new StringBuffer();
        int lineWidth = 0;
        int space = BitmapFont.stringWidth(font, " ");
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            int wordWidth = stringWidth(font, word);
            if (lineWidth > 0 && lineWidth + space + wordWidth > width) {
                out.append('\n');
                lineWidth = 0;
            } else if (lineWidth > 0) {
                out.append(' ');
                lineWidth += space;
            }
            out.append(word);
            lineWidth += wordWidth;
            if (end < text.length() && text.charAt(end) == '\n') {
                out.append('\n');
                lineWidth = 0;
            }
            start = end + 1;
        }
        return out.toString();
    }

    /** The state each line starts in, following the marks of the lines before it. */
    public static final int[] lineStates(String[] lines) {
        int[] states = new int[lines.length];
        int state = 0;
        for (int i = 0; i < lines.length; i++) {
            states[i] = state;
            if (lines[i] != null) {
                state = stateAt(lines[i], lines[i].length(), state);
            }
        }
        return states;
    }

    /** The state in force at visible character pos of text that starts in state. */
    public static final int stateAt(String text, int pos, int state) {
        int visible = 0;
        for (int i = 0; i < text.length() && visible < pos; i++) {
            if (isMark(text, i)) {
                state = text.charAt(i + 2) - '0';
                i += 3;
            } else {
                visible++;
            }
        }
        return state;
    }

    /** Visible characters from to to of text, with the marks among them. */
    public static final String slice(String text, int from, int to) {
        StringBuffer part = new StringBuffer();
        int visible = 0;
        for (int i = 0; i < text.length() && visible < to; i++) {
            if (isMark(text, i)) {
                if (visible >= from) {
                    part.append(text.substring(i, i + 4));
                }
                i += 3;
            } else {
                if (visible >= from) {
                    part.append(text.charAt(i));
                }
                visible++;
            }
        }
        return part.toString();
    }

    /** Draws text from (x, y), starting in state; '\n' starts a new line below. */
    public static final void drawLines(int font, Graphics g, String text, int x, int y, int anchor, int state) {
        int left = x;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            boolean mark = i < text.length() && isMark(text, i);
            if (i == text.length() || mark || text.charAt(i) == '\n') {
                int shown = state == 1 ? BitmapFont.ensureLoaded(45) : font;
                String piece = text.substring(start, i);
                BitmapFont.drawString(shown, g, piece, x, y, anchor);
                x += BitmapFont.stringWidth(shown, piece);
                if (mark) {
                    state = text.charAt(i + 2) - '0';
                    i += 3;
                } else if (i < text.length()) {
                    x = left;
                    y += BitmapFont.getLineHeight(font);
                }
                start = i + 1;
            }
        }
    }
}
