import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless device, the way the README's headless command
 * does, then stops its frame thread so that tests run frames, keys and paints themselves.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;
    private static Field frameMillis;
    private static Image offscreen;

    static synchronized void start() throws Exception {
        if (!started) {
            Headless.main(new String[]{"--resizableDevice", "352", "416", "--appclassloader", "system", "GameMidlet"});
            long until = System.currentTimeMillis() + 10000;
            while (GameMidlet.screen == null && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            GameMidlet.screen.stopThread();
            Thread.sleep(300);
            frameMillis = GameScreen.class.getDeclaredField("frameMillis");
            frameMillis.setAccessible(true);
            offscreen = Image.createImage(352, 416);
            started = true;
        }
    }

    /** Runs frames of ms milliseconds each, as the frame thread would: an update, then a paint. */
    static void frames(int count, int ms) throws Exception {
        frameMillis.setInt(null, ms);
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    private static void frame() {
        synchronized (GameMidlet.screen) {
            GameMidlet.update();
            GameMidlet.paint(offscreen.getGraphics());
        }
    }

    /** Runs frames of 50 ms until the queue of loads and the fades are done, at most seconds. */
    static void settle(int seconds) throws Exception {
        frameMillis.setInt(null, 50);
        for (int i = 0; i < seconds * 20 && (busy() || FadeEffect.isActive()); i++) {
            frame();
        }
        frames(12, 50);
    }

    private static boolean busy() throws Exception {
        Field head = EventQueue.class.getDeclaredField("head");
        Field tail = EventQueue.class.getDeclaredField("tail");
        head.setAccessible(true);
        tail.setAccessible(true);
        return head.getInt(null) != tail.getInt(null);
    }

    /** A key pressed and released, through the canvas as the device sends it. */
    static void key(int code) throws Exception {
        GameMidlet.screen.keyPressed(code);
        frames(1, 50);
        GameMidlet.screen.keyReleased(code);
        frames(1, 50);
    }

    /** Presses each key of a keypad string ("2", "#") in turn. */
    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    static void hold(int code, int count) throws Exception {
        GameMidlet.screen.keyPressed(code);
        frames(count, 50);
        GameMidlet.screen.keyReleased(code);
        frames(1, 50);
    }

    /** The screen as the canvas paints it, 352 x 416 ARGB pixels. */
    static int[] paint() {
        Image image = Image.createImage(352, 416);
        Graphics g = image.getGraphics();
        synchronized (GameMidlet.screen) {
            GameMidlet.paint(g);
        }
        int[] pixels = new int[352 * 416];
        image.getRGB(pixels, 0, 352, 0, 0, 352, 416);
        return pixels;
    }
}
