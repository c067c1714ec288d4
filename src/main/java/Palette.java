/**
 * Shaded copies of the ColorTable palettes, in 33 steps from black (0) to full light (65536),
 * and the same again for the alternate look of sector kind 3 (a green night-vision tint).
 * A palette is prepared when it is bound at load time (the slot only groups the caller's
 * palettes), or else on its first use.
 */
abstract class Palette {
    private static final int STEPS = 32;
    /** Palette handles that can be shaded. */
    private static final int HANDLES = 64;
    private static int[][][] ramps;
    private static int[][][] alternates;
    /** The ColorTable palette each ramp was made from. */
    private static int[][] sources;
    private static int base;
    private static boolean alternate;

    public static final void init() {
        ramps = new int[HANDLES][][];
        alternates = new int[HANDLES][][];
        sources = new int[HANDLES][];
        base = -1;
        alternate = false;
    }

    public static final void release() {
        ramps = null;
        alternates = null;
        sources = null;
    }

    /** Start of a frame: the normal look. */
    public static final void reset() {
        alternate = false;
    }

    /** The palette drawn for a handle of -1 (a texture with no palette). */
    public static final void setBase(int handle) {
        base = handle;
    }

    /** Floor and ceiling spans still pending are drawn in the look they were queued in. */
    public static final void setAlternate(boolean on) {
        if (on != alternate) {
            ScanlineCache.resetAll();
        }
        alternate = on;
    }

    public static final void bind(int handle, int slot) {
        prepare(handle);
    }

    /** The palette of handle darkened to shade (0 to 65536). */
    public static final int[] getShaded(int handle, int shade) {
        if (handle < 0) {
            handle = base;
        }
        prepare(handle);
        return (alternate ? alternates : ramps)[handle][MathUtil.clamp(shade * STEPS >> 16, 0, STEPS)];
    }

    private static final void prepare(int handle) {
        int[] colors = ColorTable.get(handle);
        if (sources[handle] != colors) {
            sources[handle] = colors;
            ramps[handle] = new int[STEPS + 1][colors.length];
            alternates[handle] = new int[STEPS + 1][colors.length];
            for (int step = 0; step <= STEPS; step++) {
                int amount = step << 16 >> 5;
                for (int i = 0; i < colors.length; i++) {
                    int c = colors[i];
                    ramps[handle][step][i] = ColorUtil.blendColor(c & 0xFF000000, c, amount);
                    int luma = ((c >> 16 & 0xFF) + (c >> 8 & 0xFF) * 2 + (c & 0xFF)) >> 2;
                    alternates[handle][step][i] = ColorUtil.blendColor(c & 0xFF000000, 0xFF000000 | luma << 8, amount);
                }
            }
        }
    }
}
