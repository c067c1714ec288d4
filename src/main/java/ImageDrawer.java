import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Drawing helpers that take their colour or anchor with them. */
abstract class ImageDrawer {
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static final void drawLine(Graphics g, int x0, int y0, int x1, int y1, int color) {
        g.setColor(color);
        g.drawLine(x0, y0, x1, y1);
    }

    /** Draws part of an image, anchored like Graphics.drawImage after the transform. */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int srcWidth, int srcHeight,
                                        int transform, int x, int y, int anchor) {
        int width = BinaryUtil.pickRotated(srcWidth, srcHeight, transform);
        int height = BinaryUtil.pickUnrotated(srcWidth, srcHeight, transform);
        g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, transform, BinaryUtil.alignX(x, width, anchor),
                BinaryUtil.alignY(y, height, anchor), Graphics.TOP | Graphics.LEFT);
    }
}
