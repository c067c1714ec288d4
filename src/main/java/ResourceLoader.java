import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

/**
 * Opens the MIDlet's resources: numbered ones (resource 5 is "/res/5") and SpriteTable's named
 * images ("/5", and "/x:9", entry 9 of pack x, which is the file "/x/9"), and makes the menu
 * fonts, which have no art, from the device's own font.
 */
abstract class ResourceLoader {
    /** The numbered resource, or null when the MIDlet has none. */
    public static final InputStream open(int number) {
        return GameMidlet.class.getResourceAsStream("/res/" + number);
    }

    public static final InputStream openResource(int number) throws IOException {
        return openResource("/res/" + number);
    }

    public static final InputStream openResource(String path) throws IOException {
        InputStream in = GameMidlet.class.getResourceAsStream(path.replace(':', '/'));
        if (in == null) {
            throw new IOException(path);
        }
        return in;
    }

    public static final byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Makes font resource number for BitmapFont slot: one fixed cell per character, drawn with
     * the device font of font sheet number.
     */
    public static final void request(int slot, int number) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        BitmapFont.loadFont(slot, number, 0, font.getBaselinePosition(), null, null);
    }
}
