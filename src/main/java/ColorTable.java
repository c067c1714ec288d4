/*
 * Keeps decoded palettes in a growable array addressed by integer handles, and caches the handle
 * of each palette resource it reads. add puts a palette in the lowest free slot, remove frees the
 * slot and drops any resource cache entry that points at it, and getPalette reads a resource
 * through read on first use and stores it with add.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Palettes by handle, and the palette resources 23 to 26. */
abstract class ColorTable {
    private static int[][] palettes = new int[16][];
    private static final int[] resourceHandles = {-1, -1, -1, -1};

    public static final int add(int[] palette) {
        int handle = 0;
        // Freed handles are reused lowest first; with all 16 slots taken, the array doubles to 32
        // and the new palette gets handle 16.
        while (handle < palettes.length && palettes[handle] != null) {
            handle++;
        }
        if (handle == palettes.length) {
            int[][] grown = new int[handle << 1][];
            System.arraycopy(palettes, 0, grown, 0, handle);
            palettes = grown;
        }
        palettes[handle] = palette;
        return handle;
    }

    public static final void remove(int handle) {
        if (handle >= 0) {
            palettes[handle] = null;
            // Forgetting the cached handle makes getPalette read the resource again rather than
            // return a freed slot.
            for (int i = 0; i < resourceHandles.length; i++) {
                if (resourceHandles[i] == handle) {
                    resourceHandles[i] = -1;
                }
            }
        }
    }

    public static final int[] get(int handle) {
        return palettes[handle];
    }

    /** Handle of palette resource number (23 to 26), read on first use. */
    public static final int getPalette(int number) {
        // After a read error the entry stays -1, so -1 is returned and the next call tries the
        // read again.
        if (resourceHandles[number - 23] == -1) {
            try {
                InputStream in = ResourceLoader.openResource(number);
                resourceHandles[number - 23] = add(read(new DataInputStream(in)));
                in.close();
            } catch (IOException e) {
            }
        }
        return resourceHandles[number - 23];
    }

    /** A count of entries, then an RGB triple per entry. */
    static final int[] read(DataInputStream in) throws IOException {
        int[] palette = new int[readCount(in)];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = ColorUtil.packArgb(255, in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
        }
        return palette;
    }

    public static final int readCount(DataInputStream in) throws IOException {
        // The stored byte is one less than the count, so 0 gives 1 entry and 255 gives 256; a
        // palette is never empty.
        return in.readUnsignedByte() + 1;
    }
}
