/**
 * String helpers. split sizes its result from the number of delimiters, so "a,,b" gives "a", ""
 * and "b". indexOfAny returns the smallest index at or after from where any character of chars
 * occurs, or -1. replaceAll replaces non-overlapping matches from left to right, recursing on the
 * rest after each match. padLeft adds pad characters up to width and returns longer text
 * unchanged. formatMessage fills in %1 and turns %% into a literal %.
 */
abstract class StringUtil {
    public static final String[] split(String text, char delim) {
        int count;
        count = 1;
        int i;
        i = text.length();
        while (--i >= 0) {
            if (text.charAt(i) == delim) {
                count += 1;
            }
        }
        String[] parts;
        parts = new String[count];
        int start;
        start = 0;
        int partIndex;
        partIndex = 0;
        while (start < text.length()) {
            int found;
            if ((found = text.indexOf(delim, start)) == -1) {
                parts[partIndex] = text.substring(start);
                break;
            }
            parts[partIndex] = text.substring(start, found);
            start = found + 1;
            partIndex += 1;
        }
        return parts;
    }

    public static final int indexOfAny(String text, String chars, int from) {
        int best;
        best = text.length();
        int idx;
        idx = chars.length();
        while (--idx >= 0) {
            int found;
            if ((found = text.indexOf(chars.charAt(idx), from)) >= 0) {
                best = Math.min(found, best);
            }
        }
        if (best < text.length()) {
            return best;
        }
        return -1;
    }

    public static final String replaceAll(String text, String target, String replacement) {
        int indexOf;
        if ((indexOf = text.indexOf(target)) < 0) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, indexOf)).append(replacement)
                .append(replaceAll(text.substring(indexOf + target.length()), target, replacement)).toString();
    }

    public static final String padLeft(String text, int width, char pad) {
        StringBuffer buffer;
        buffer = new StringBuffer(width);
        int count;
        count = width - text.length();
        while (--count >= 0) {
            buffer.append(pad);
        }
        return buffer.append(text).toString();
    }

    public static final String formatMessage(String text, String value) {
        // "%%" is held aside as "\0" while "%1" is replaced by value, then becomes a literal "%".
        return replaceAll(replaceAll(replaceAll(text, "%%", "\0"), "%1", value), "\0", "%");
    }
}
