import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Sprite sets 32 to 40: 32 to 34 the enemy bodies, 35 a fallen body, 36 the hero, 37 to 40 the
 * weapons of kinds 0 to 3 as the player sees them. A set lists its frames (SpriteTable images)
 * with their offsets, the weapon's swap shift, and its palette.
 */
abstract class SpriteTable2 {
    private static final int FIRST = 32;
    private static final int[][] frames = new int[9][];
    private static final byte[][] offsetsX = new byte[9][];
    private static final byte[][] offsetsY = new byte[9][];
    private static final int[] shiftX = new int[9];
    private static final int[] shiftY = new int[9];
    private static final int[] palettes = new int[9];

    /** Loads set number if needed; returns its index. */
    public static final int ensureLoaded(int set) {
        int index = set - FIRST;
        if (frames[index] == null) {
            try {
                InputStream stream = ResourceLoader.openResource(set);
                DataInputStream in = new DataInputStream(stream);
                int count = in.readUnsignedByte();
                int[] slots = new int[count];
                offsetsX[index] = new byte[count];
                offsetsY[index] = new byte[count];
                for (int i = 0; i < count; i++) {
                    slots[i] = SpriteTable.ensureLoaded(in.readUnsignedByte(), 1);
                    offsetsX[index][i] = in.readByte();
                    offsetsY[index][i] = in.readByte();
                }
                shiftX[index] = in.readShort();
                shiftY[index] = in.readShort();
                palettes[index] = ColorTable.add(ColorTable.read(in));
                frames[index] = slots;
                stream.close();
            } catch (Exception e) {
            }
        }
        return index;
    }

    public static final void unload(int set) {
        int index = set - FIRST;
        if (frames[index] != null) {
            frames[index] = null;
            ColorTable.remove(palettes[index]);
        }
    }

    /** SpriteTable image of frame n (counted round the set's frames). */
    public static final int getFrame(int index, int n) {
        return frames[index][n % frames[index].length];
    }

    /** Offsets of a frame, in world units. */
    public static final int getOffsetX(int index, int n) {
        return offsetsX[index][n % frames[index].length] << 12;
    }

    public static final int getOffsetY(int index, int n) {
        return offsetsY[index][n % frames[index].length] << 12;
    }

    /** How far the weapon slides away, in pixels, while it is swapped. */
    public static final int getShiftX(int index) {
        return shiftX[index];
    }

    public static final int getShiftY(int index) {
        return shiftY[index];
    }

    public static final int getPaletteId(int index) {
        return palettes[index];
    }
}
