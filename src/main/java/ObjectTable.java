import java.io.DataInputStream;
import java.io.IOException;

/**
 * Lines of the map. Each line joins two vertices, has up to two sides (front, then back; -1 for
 * none) and may carry an op that CommandDispatcher runs when the line is crossed or used.
 */
abstract class ObjectTable {
    /** Two vertex indices per line. */
    public static short[] pairs;
    /** Bit 1 blocks, 8 and 16 peg textures, 4096 swaps textures, 0x2000 and 0x8000 trigger. */
    public static int[] flags;
    /** Side index per line end: front side at 2 * line, back side at 2 * line + 1. */
    public static short[] sideSectors;
    /** Bits 0-1 layer, 2-9 op, 12 kept, 14 one-shot. */
    public static int[] attrs;
    public static short[] argA;
    public static short[] argB;

    public static final void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        pairs = new short[count << 1];
        sideSectors = new short[count << 1];
        flags = new int[count];
        attrs = new int[count];
        argA = new short[count];
        argB = new short[count];
        for (int i = 0; i < count; i++) {
            pairs[i << 1] = in.readShort();
            pairs[(i << 1) + 1] = in.readShort();
            flags[i] = in.readUnsignedShort();
            sideSectors[i << 1] = in.readShort();
            sideSectors[(i << 1) + 1] = in.readShort();
            attrs[i] = in.readUnsignedShort();
            argA[i] = in.readShort();
            argB[i] = in.readShort();
        }
    }

    public static final void unload() {
        pairs = null;
        flags = null;
        sideSectors = null;
        attrs = null;
        argA = null;
        argB = null;
    }

    /** True when the 20.12 point lies on the front side of the line. */
    public static final boolean containsPoint(int line, int x, int z) {
        return Geometry.isOnLeftSide(x, z, pairs[line << 1], pairs[(line << 1) + 1]);
    }

    /** The sector behind the line, the one its door or lift moves; -1 for a one-sided line. */
    public static final int getTile(int line) {
        short side = sideSectors[(line << 1) + 1];
        return side == -1 ? -1 : Sectors.tiles[side];
    }

    /** The sector an op of this line acts on: the one behind it, or the first tagged with tag. */
    public static final int findIndex(int line, int tag) {
        if (tag == 0) {
            return getTile(line);
        }
        int i = 0;
        while (i < ColorTable2.ids.length && (ColorTable2.ids[i] & 0xFF) != tag) {
            i++;
        }
        return i < ColorTable2.ids.length ? i : -1;
    }

    /** True when something can pass the line: two sides, not blocking, and a gap between them. */
    public static final boolean isOpen(int line) {
        int front = sideSectors[line << 1];
        int back = sideSectors[(line << 1) + 1];
        if (front == -1 || back == -1 || (flags[line] & 1) != 0) {
            return false;
        }
        int a = Sectors.tiles[front];
        int b = Sectors.tiles[back];
        return MathUtil.min(ColorTable2.topHeights[a], ColorTable2.topHeights[b])
                > MathUtil.max(ColorTable2.bottomHeights[a], ColorTable2.bottomHeights[b]);
    }

    /** True while the line still carries an op. */
    public static final boolean isEnabled(int line) {
        return (attrs[line] & 0x3FC) != 0;
    }

    /** Bodies standing in the sector behind the line. */
    public static final int getCount(int line) {
        return Clock.countBodiesIn(getTile(line));
    }

    /** The number of bodies the sector behind the line waits for. */
    public static final int getLimit(int line) {
        return argB[line];
    }

    /** Script op 0: the texture of the line's front middle part. */
    public static final void setMiddleTexture(int line, int texture) {
        Sectors.middleTextures[sideSectors[line << 1]] = (byte) texture;
    }

    /** Script op 1: the layer of bodies the line acts for. */
    public static final void setLayer(int line, int layer) {
        attrs[line] = attrs[line] & ~3 | layer & 3;
    }

    /** Script op 2: a new op for the line. */
    public static final void setTrigger(int line, int op) {
        attrs[line] = attrs[line] & ~0x3FC | op << 2;
    }

    /** Script op 3: the low byte of the line's flags. */
    public static final void setFlags(int line, int value) {
        flags[line] = flags[line] & ~0xFF | value;
    }
}
