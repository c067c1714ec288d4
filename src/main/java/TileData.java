/**
 * Textures (table 41) and winds (table 42). A texture entry gives its SpriteTable image, and in
 * its bytes its flags (1 and 2 masked, 4 swaps to the next texture on lines with flag 4096, 8
 * loaded with the level), its palette resource and its scroll speed in texels a second.
 */
abstract class TileData {
    public static byte[] flags;
    public static int[] windX;
    public static int[] windY;
    private static int[] images;
    private static int[] palettes;
    private static int[] scrollU;
    private static int[] scrollV;
    private static int[] offsetU;
    private static int[] offsetV;

    static {
        int table = TableCache.ensureLoaded(41);
        int count = TableCache.getCount(table);
        flags = new byte[count];
        images = new int[count];
        palettes = ArrayUtil.fillInts(new int[count], -1);
        scrollU = new int[count];
        scrollV = new int[count];
        offsetU = new int[count];
        offsetV = new int[count];
        for (int i = 0; i < count; i++) {
            images[i] = TableCache.getShortEntry(table, i);
            flags[i] = (byte) TableCache.getByteEntry(table, i, 0);
            scrollU[i] = TableCache.getByteEntry(table, i, 2);
            scrollV[i] = TableCache.getByteEntry(table, i, 3);
        }
        table = TableCache.ensureLoaded(42);
        windX = new int[TableCache.getCount(table) >> 1];
        windY = new int[windX.length];
        for (int i = 0; i < windX.length; i++) {
            windX[i] = TableCache.getShortEntry(table, i << 1) * 1000;
            windY[i] = TableCache.getShortEntry(table, (i << 1) + 1) * 1000;
        }
    }

    /** Palette slot of a group of sprite or tile palettes, after the textures' own slots. */
    public static final int paletteSlot(int group) {
        return flags.length + group;
    }

    public static final void load(int texture) {
        SpriteTable.ensureLoaded(images[texture], 1);
        palettes[texture] = ColorTable.getPalette(TableCache.getByteEntry(TableCache.ensureLoaded(41), texture, 1));
    }

    public static final int getSprite(int texture) {
        return images[texture];
    }

    public static final int getPaletteId(int texture) {
        return palettes[texture];
    }

    /** Scroll of a texture, in 16.16 texels. */
    public static final int getOffsetU(int texture) {
        return offsetU[texture];
    }

    public static final int getOffsetV(int texture) {
        return offsetV[texture];
    }

    /** Moves the scrolling textures on by a frame. */
    public static final void animate() {
        int ms = GameScreen.getFrameMillis();
        for (int i = 0; i < flags.length; i++) {
            offsetU[i] += scrollU[i] * ms * 65536 / 1000;
            offsetV[i] += scrollV[i] * ms * 65536 / 1000;
        }
    }

    /** Gives the body a weapon of the kind. */
    public static final void attach(Body body, int kind) {
        (body.weapon = new Character()).setup(body, kind);
    }
}
