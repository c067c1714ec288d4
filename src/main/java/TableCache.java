/*
 * Loads small tables on demand from resources 41 to 43 into slots 0 to 2 and reads entries from
 * them. Each resource holds an entry count and a byte-block length as unsigned shorts, then two
 * shorts per entry, then the byte block. An entry's first short is its value and its second is an
 * offset into the block. ensureLoaded must come first, and the slot it returns is the index the
 * getters take.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class TableCache {
    private static final short[][] shortTables = new short[3][];
    private static final byte[][] byteTables = new byte[3][];

    private static final void readTable(int resourceId, InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);

        // Two shorts per entry, so 10 entries make 20.
        shortTables[resourceId] = new short[dataIn.readUnsignedShort() << 1];
        byteTables[resourceId] = new byte[dataIn.readUnsignedShort()];

        for (int i = 0; i < shortTables[resourceId].length; i++) {
            shortTables[resourceId][i] = (short) dataIn.readUnsignedShort();
        }

        dataIn.readFully(byteTables[resourceId]);
    }

    private static final void loadTable(int resourceId, int index) {
        try {
            InputStream in = ResourceLoader.open(index);

            readTable(resourceId, in);
            in.close();
        } catch (Exception exception) {
            // Nulling the slot makes the next ensureLoaded try again.
            shortTables[resourceId] = null;
        }
    }

    public static final int getCount(int index) {
        return shortTables[index].length >> 1;
    }

    public static final int getShortEntry(int index, int value) {
        return shortTables[index][value << 1];
    }

    public static final int getByteEntry(int index, int value, int offset) {
        // The mask reads the stored offset as unsigned, so offsets above 32767 still work.
        return byteTables[index][(shortTables[index][(value << 1) + 1] & 0xFFFF) + offset];
    }

    public static final int ensureLoaded(int index) {
        int resourceId = index - 41;

        if (shortTables[resourceId] == null) {
            loadTable(resourceId, index);
        }

        return resourceId;
    }
}
