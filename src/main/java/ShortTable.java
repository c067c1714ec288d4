/*
 * Reads an unsigned count N, then 2·N signed shorts into shortData; unload releases the array.
 */
import java.io.DataInputStream;
import java.io.IOException;

abstract class ShortTable {
    public static short[] shortData;

    public static final void load(DataInputStream stream) throws IOException {
        shortData = new short[stream.readUnsignedShort() << 1];
        int i;
        i = 0;
        while (i < shortData.length) {
            shortData[i] = stream.readShort();
            i += 1;
        }
    }

    public static final void unload() {
        shortData = null;
    }
}
