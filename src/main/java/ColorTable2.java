import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sectors of the map: floor and ceiling heights (map units) and textures, light, kind, tag and
 * wind. Kind 3 uses the alternate palette, kind 10 is a lowered masked floor, kind 20 pushes
 * bodies with the wind, and kind 1 flickers while blinking lights are on.
 */
abstract class ColorTable2 {
    public static short[] bottomHeights;
    public static short[] topHeights;
    public static byte[] bottomTextures;
    public static byte[] topTextures;
    public static byte[] lights;
    public static byte[] kinds;
    public static byte[] tileWind;
    public static short[] ids;
    /** Mover working on the sector (Collision), -1 while nothing moves there. */
    public static int[] blockers;

    public static final void load(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        bottomHeights = new short[count];
        topHeights = new short[count];
        bottomTextures = new byte[count];
        topTextures = new byte[count];
        lights = new byte[count];
        kinds = new byte[count];
        tileWind = new byte[count];
        ids = new short[count];
        blockers = ArrayUtil.fillInts(new int[count], -1);
        for (int i = 0; i < count; i++) {
            bottomHeights[i] = in.readShort();
            topHeights[i] = in.readShort();
            bottomTextures[i] = in.readByte();
            topTextures[i] = in.readByte();
            lights[i] = in.readByte();
            kinds[i] = in.readByte();
            tileWind[i] = in.readByte();
            ids[i] = in.readShort();
        }
    }

    /** Light of a sector, 0 to 65280; kind 1 sectors drop to half while a blink is lit. */
    public static final int getLight(int sector) {
        int light = (lights[sector] & 0xFF) << 8;
        if (kinds[sector] == 1 && Clock.isBlinkDark()) {
            return light >> 1;
        }
        return light;
    }

    /** Shade of a body's weapon: full light, or the brightness its colour table holds. */
    public static final int getClut(int colorIndex) {
        if (colorIndex == -1) {
            return 65536;
        }
        return TableCache.getShortEntry(colorIndex, 0) << 8;
    }
}
