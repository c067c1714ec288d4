/**
 * Open rows of each of the 176 logical screen columns, one level per drawn cell. A level starts
 * as a copy of the one before; the cell's walls narrow it and record their depth per column. A
 * column is closed once its top reaches its bottom.
 */
abstract class SpanBuffer {
    public static int level;
    public static short[][] spanTop;
    public static short[][] spanBottom;
    /** Depth (world units) of the wall that last narrowed each column. */
    public static int[][] spanDepth;
    /** Open column range of each level. */
    public static int[] columnStart;
    public static int[] columnEnd;
    private static boolean changed;

    public static final void init() {
        int levels = TileQuery.count + 2;
        spanTop = new short[levels][176];
        spanBottom = new short[levels][176];
        spanDepth = new int[levels][176];
        columnStart = new int[levels];
        columnEnd = new int[levels];
    }

    public static final void release() {
        spanTop = null;
        spanBottom = null;
        spanDepth = null;
        columnStart = null;
        columnEnd = null;
    }

    /** Level 0: every column open from row 0 to row 208, nothing drawn yet. */
    public static final void reset() {
        level = 0;
        for (int i = 0; i < 176; i++) {
            spanTop[0][i] = 0;
            spanBottom[0][i] = 208;
        }
        ArrayUtil.fillInts(spanDepth[0], Integer.MAX_VALUE);
        columnStart[0] = 0;
        columnEnd[0] = 176;
        changed = false;
    }

    /** A new level for the next cell, copied from the current one. */
    public static final void beginCell() {
        if (level + 1 < spanTop.length) {
            System.arraycopy(spanTop[level], 0, spanTop[level + 1], 0, 176);
            System.arraycopy(spanBottom[level], 0, spanBottom[level + 1], 0, 176);
            System.arraycopy(spanDepth[level], 0, spanDepth[level + 1], 0, 176);
            columnStart[level + 1] = columnStart[level];
            columnEnd[level + 1] = columnEnd[level];
            level++;
        }
    }

    /** Drops the closed columns at both ends of the open range. */
    public static final void finishCell() {
        short[] top = spanTop[level];
        short[] bottom = spanBottom[level];
        int start = columnStart[level];
        int end = columnEnd[level];
        while (start < end && top[start] >= bottom[start]) {
            start++;
        }
        while (end > start && top[end - 1] >= bottom[end - 1]) {
            end--;
        }
        if (start != columnStart[level] || end != columnEnd[level]) {
            changed = true;
            columnStart[level] = start;
            columnEnd[level] = end;
        }
    }

    /** True once after finishCell narrowed the range. */
    public static final boolean boundsChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }

    /** First column from from to to that lies in the open range. */
    public static final int clipStart(int from, int to) {
        return MathUtil.max(from, columnStart[level]);
    }

    /** End of the columns from from to to that lie in the open range. */
    public static final int clipEnd(int from, int to) {
        return MathUtil.min(to, columnEnd[level]);
    }
}
