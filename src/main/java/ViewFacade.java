/*
 * Forwards each call unchanged to Renderer: view setup, release, frame drawing, pass flushing, and
 * a per-cell render whose result isReady returns.
 */
import javax.microedition.lcdui.Graphics;

abstract class ViewFacade {

    public static final void setView(int x, int y) {
        Renderer.init(x, y);
    }

    public static final void reset() {
        Renderer.release();
    }

    public static final void render(Graphics g) {
        Renderer.renderFrame(g);
    }

    public static final void update() {
        Renderer.flushPass();
    }

    public static final boolean isReady(int i) {
        return Renderer.renderCell(i);
    }

}
