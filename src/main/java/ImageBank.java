/*
 * Keeps up to 23 images, each loaded from the resource whose ordinal equals its slot index. Each
 * file starts with a 4-byte header word that readImage stores and then puts back in front of the
 * data before decoding, so the decoder gets the full bytes. The header also decides in drawImage
 * whether to draw directly or through ImageDrawer. ensureLoaded loads a slot only while its header
 * is 0, while load always reloads.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class ImageBank {

    /**
     * Three rows of 23: header word at i, width at i + 23, height at i + 46; a header of 0 means
     * not loaded.
     */
    private static int[] imageInfo;
    private static Image[] images;

    static {
        imageInfo = new int[69];
        images = new Image[23];
    }

    private static final void loadImage(int i, byte[] image, int imageOffset, int imageLength) {
        images[i] = BinaryUtil.loadImage(image, imageOffset, imageLength);
        imageInfo[i + 23] = images[i].getWidth();
        imageInfo[i + 46] = images[i].getHeight();
    }

    private static final void readImage(int i, InputStream in) throws IOException {
        imageInfo[i + 0] = BinaryUtil.readInt(in);
        byte[] image = ResourceLoader.readAll(in);
        byte[] newImage = new byte[4 + image.length];
        System.arraycopy(
                image,
                0,
                newImage,
                4,
                image.length
        );
        // Writes the header big-endian, high byte first, restoring the bytes readInt consumed.
        newImage[0] = (byte) (imageInfo[i + 0] >> 24);
        newImage[1] = (byte) (imageInfo[i + 0] >> 16 & 0xff);
        newImage[2] = (byte) (imageInfo[i + 0] >> 8 & 0xff);
        newImage[3] = (byte) (imageInfo[i + 0] & 0xff);
        loadImage(i, newImage, 0, newImage.length);
    }

    /**
     * Errors are dropped; if one happens before the header is stored, the header stays 0 and
     * ensureLoaded tries again on its next call.
     */
    private static final void loadImageFile(int i, int ordinal) {
        try {
            InputStream in = ResourceLoader.open(ordinal);
            readImage(i, in);
            in.close();
        } catch (Exception e) {
        }
    }

    public static final void unload(int i) {
    }

    public static final int load(int i) {
        loadImageFile(i, i);
        return i;
    }

    public static final int getWidth(int i) {
        return imageInfo[i + 23];
    }

    public static final int getHeight(int i) {
        return imageInfo[i + 46];
    }

    public static final Image getImage(int i) {
        return images[i];
    }

    public static final void drawImage(int i, Graphics g, int x, int y, int anchor) {
        // Only the three listed header values draw with Graphics.drawImage; any other header draws
        // through drawImageRegion over the whole image with transform 0.
        if (imageInfo[i + 0] != -1991225785 &&
                imageInfo[i + 0] != -2555936 && imageInfo[i + 0] != -1)
            drawImageRegion(i, g, 0, 0, imageInfo[i + 23],
                    imageInfo[i + 46], x, y, anchor);
        else
            g.drawImage(getImage(i), x, y, anchor);
    }

    public static final void drawImageRegion(int i, Graphics g, int srcX, int srcY,
                                             int srcWidth, int srcHeight, int x, int y, int anchor) {
        drawImageTransformed(i, g, srcX, srcY, srcWidth,
                srcHeight, 0, x, y, anchor);
    }

    public static final void drawImageTransformed(int i, Graphics g, int srcX, int srcY,
                                                  int srcWidth, int srcHeight, int transform, int x, int y, int anchor) {
        ImageDrawer.drawRegion(g, getImage(i), srcX, srcY, srcWidth,
                srcHeight, transform, x, y, anchor);
    }

    public static final int ensureLoaded(int i) {
        if (imageInfo[i] == 0) {
            loadImageFile(i, i);
        }
        return i;
    }

}
