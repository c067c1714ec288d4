import javax.microedition.lcdui.Graphics;

/** A page that shows one image in the middle of the screen (screen 15 shows image 15). */
abstract class PageView {
    private static int image;

    public static final int create(int page) {
        image = ImageBank.ensureLoaded(page);
        return SlotTable.allocate(5);
    }

    public static final void paint(int handle, Graphics g) {
        ImageBank.drawImage(image, g, 176, 208, Graphics.HCENTER | Graphics.VCENTER);
    }
}
