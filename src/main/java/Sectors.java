import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sides of the map's lines: the sector each side faces, its texture offsets and its upper, middle
 * and lower textures (-1 for none).
 */
abstract class Sectors {
    /** Sector that the side faces. */
    public static short[] tiles;
    /** Horizontal texture offset, in map units. */
    public static short[] xOffsets;
    /** Vertical texture offset, in map units. */
    public static short[] textureOffsets;
    public static byte[] upperTextures;
    public static byte[] middleTextures;
    public static byte[] lowerTextures;

    public static final void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        tiles = new short[count];
        xOffsets = new short[count];
        textureOffsets = new short[count];
        upperTextures = new byte[count];
        middleTextures = new byte[count];
        lowerTextures = new byte[count];
        for (int i = 0; i < count; i++) {
            tiles[i] = in.readShort();
            xOffsets[i] = in.readShort();
            textureOffsets[i] = in.readShort();
            upperTextures[i] = in.readByte();
            middleTextures[i] = in.readByte();
            lowerTextures[i] = in.readByte();
        }
    }
}
