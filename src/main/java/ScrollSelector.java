/*
 * Drives one scrolling list whose state every slot shares, since all fields are static. allocate
 * clears the state and registers a slot; setItems must come before anything that reads labels or
 * values, and selectIndex places the cursor. Each frame, update moves scrollPos, a 16.16 row
 * position, toward the selected row and keeps topRow in step, while handleKey moves the cursor and
 * confirms only once scrolling has settled.
 */
import javax.microedition.lcdui.Graphics;

abstract class ScrollSelector {

    public static int rowLimit;
    private static String[] labels;
    private static int[] values;
    private static int[] cache;
    private static int selected;
    private static int topRow;
    private static int scrollPos;
    public static int elapsed;

    public static final int allocate(int objectId) {
        labels = null;
        values = null;
        cache = null;
        selected = 0;
        scrollPos = 0;
        topRow = 0;
        elapsed = 0;
        int slot = SlotTable.allocate(2);
        SlotTable.menuIds[slot] = objectId;
        return slot;
    }

    public static final int visibleRows(int slot) {
        return MathUtil.min(rowLimit, labels.length);
    }

    public static final void setItems(int slot, String[] labels,
                                      int[] values) {
        ScrollSelector.labels = labels;
        ScrollSelector.values = values;
    }

    public static final void selectIndex(int slot, int arg) {
        selected = MathUtil.clamp(arg, 0, values.length - 1);
        scrollPos = selected << 16;
        // topRow rises until the selection sits no lower than the second-to-last visible row; with
        // 5 visible rows and selection 6, topRow becomes 3.
        while (scrollPos > topRow + visibleRows(slot) - 2 << 16)
            topRow++;
    }

    public static final int getSelected(int slot) {
        return MathUtil.wrap(selected, 0, values.length);
    }

    /**
     * With one label the cursor stays put. The value is not clamped, and readers wrap it into
     * range with MathUtil.wrap.
     */
    public static final void setCursor(int slot, int arg) {
        if (labels.length > 1)
            selected = arg;
    }

    public static final void paint(int slot, Graphics g) {
        int animFrame = FadeEffect.getProgress();
        MenuLayout.drawCarousel(g, labels, null, scrollPos, visibleRows(slot),
                animFrame);
        MenuLayout.drawTabIcon(g, values[MathUtil.wrap(selected, 0,
                values.length)], 4);
    }

    public static final void handleKey(int slot, int keyCode) {
        int key = GameScreen.keyToMask(keyCode);
        if (key == 16) {
            if (getScrollState() == 0)
                activate(slot, 0);
        } else if (key == 1)
            setCursor(slot, selected - 1);
        else if (key == 2)
            setCursor(slot, selected + 1);
    }

    public static final boolean activate(int slot, int arg) {
        if (arg == 0) {
            SlotTable.setResult(slot, values[MathUtil
                    .wrap(selected, 0, values.length)]);
            return true;
        }
        return false;
    }

    /**
     * 1 means scrollPos is below the selected row and must grow, -1 means above it, and 0 means
     * settled.
     */
    public static final int getScrollState() {
        int diff = scrollPos - (selected << 16);
        if (diff < 0)
            return 1;
        if (diff > 0)
            return -1;
        return 0;
    }

    public static final void update(int slot) {
        elapsed += GameScreen.getFrameMillis();
        if (getScrollState() == 0)
            return;
        else if (getScrollState() == 1) {
            // 131072 is 2 << 16, two rows per second, so at 50 ms a frame scrollPos moves 6553;
            // landing within one step of the target snaps it onto the target.
            scrollPos += 131072 * GameScreen.getFrameMillis() / 1000;
            if (MathUtil.inRange(scrollPos, selected << 16, (selected << 16) +
                    131072 * GameScreen.getFrameMillis() / 1000))
                scrollPos = selected << 16;
            // A one-row view shows just the row under scrollPos.
            if (visibleRows(slot) == 1) {
                topRow = scrollPos >> 16;
                return;
            }
            while (scrollPos > topRow + visibleRows(slot) - 2 << 16)
                topRow++;
        } else if (getScrollState() == -1) {
            scrollPos -= 131072 * GameScreen.getFrameMillis() / 1000;
            if (MathUtil.inRange(scrollPos, (selected << 16) -
                    131072 * GameScreen.getFrameMillis() / 1000, selected << 16))
                scrollPos = selected << 16;
            if (visibleRows(slot) == 1) {
                topRow = scrollPos >> 16;
                return;
            }
            // Scrolling up keeps the selection at least one row below the top.
            while (scrollPos >> 16 < topRow + 1)
                topRow--;
        }
    }

}
