import java.io.DataInputStream;
import java.io.IOException;

/** Triangular bit matrix of pairwise flags; a pair counts as set when its bit is clear. */
abstract class FlagTable {
    private static byte[] data;

    /**
     * A zero length leaves no table, and getFlag then reports false for every pair.
     */
    public static final void load(DataInputStream stream) throws IOException {
        int length;
        if ((length = stream.readUnsignedShort()) > 0) {
            stream.readFully(data = new byte[length]);
        } else {
            data = null;
        }
    }

    public static final void clear() {
        data = null;
    }

    public static final boolean getFlag(int x, int y) {
        if (data == null) {
            return false;
        }
        // The lower-triangle index is symmetric in x and y: pair (3, 1) gives 3 * 4 / 2 + 1 = 7,
        // which is bit 7 of byte 0.
        int index = x > y ? x * (x + 1) / 2 + y : y * (y + 1) / 2 + x;
        return (data[index >> 3] & 1 << (index & 7)) == 0;
    }
}
