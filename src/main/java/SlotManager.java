/*
 * Manages eight menu slots, each with an optional SlotTable handle and two optional tab icon
 * layers, all -1 when unset. allocSlot takes a handle from SlotTable and uses it as the slot
 * index, renderSlot draws starfield, slot content, overlay and icons in that order, and keys and
 * selections go to the slot's handle first, falling back to opening a tab layer. One overlay flag
 * is shared by every slot.
 */
import javax.microedition.lcdui.Graphics;

/** Menu slots with their overlay handles and tab icons. */
abstract class SlotManager {
    /**
     * Two tab icon layers per slot, -1 meaning none.
     */
    private static int[][] spriteLayers = new int[8][2];
    private static boolean overlayEnabled;
    private static int[] slotHandles = new int[8];

    public static final int allocSlot(int value) {
        // The handle indexes the eight-entry arrays, so it must stay below 8.
        int handle = SlotTable.allocate(3);
        int[] layers = spriteLayers[handle];
        spriteLayers[handle][1] = -1;
        layers[0] = -1;
        slotHandles[handle] = -1;
        SlotTable.values[handle] = value;
        overlayEnabled = true;
        return handle;
    }

    public static final void freeSlot(int slot) {
        if (slotHandles[slot] != -1) {
            SlotTable.release(slotHandles[slot]);
            slotHandles[slot] = -1;
        }
    }

    public static final void setOverlayEnabled(int slot, boolean enabled) {
        overlayEnabled = enabled;
    }

    public static final boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    public static final void renderSlot(int slot, Graphics graphics) {
        MenuLayout.drawStarfield(graphics);
        if (slotHandles[slot] != -1) {
            SlotTable.draw(slotHandles[slot], graphics);
        }
        if (overlayEnabled) {
            MenuLayout.drawBackdrop(graphics);
            MenuLayout.drawBadge(graphics);
        }
        if (spriteLayers[slot][0] != -1) {
            MenuLayout.drawTabIcon(graphics, spriteLayers[slot][0], 4);
        }
        if (spriteLayers[slot][1] != -1) {
            MenuLayout.drawTabIcon(graphics, spriteLayers[slot][1], 8);
        }
    }

    public static final void handleKey(int slot, int value) {
        if (!FadeEffect.isActive()) {
            // Key mask 16 on a slot without a handle, or whose handle type is 4 or more, acts as
            // selecting layer 0.
            if (GameScreen.keyToMask(value) == 16 && (slotHandles[slot] == -1 || SlotTable.getType(slotHandles[slot]) >= 4)) {
                checkSlot(slot, 0);
                return;
            }
            if (slotHandles[slot] != -1) {
                SlotTable.handleKey(slotHandles[slot], value);
            }
        }
    }

    public static final void update(int slot) {
        if (slotHandles[slot] != -1) {
            SlotTable.update(slotHandles[slot]);
        }
    }

    /**
     * Ignored during a fade and always returns true; when SlotTable.select does not take the
     * index, the matching tab layer is opened.
     */
    public static final boolean checkSlot(int slot, int index) {
        if (!FadeEffect.isActive()) {
            if (slotHandles[slot] != -1 && SlotTable.select(slotHandles[slot], index)) {
                return true;
            }
            if (spriteLayers[slot][index] != -1) {
                SlotTable.open(slot, spriteLayers[slot][index]);
            }
        }
        return true;
    }

    public static final void setLayer(int slot, int index, int layer) {
        spriteLayers[slot][index] = layer;
    }

    public static final void setSlot(int slot, int handle) {
        // Any previous handle is released before it is replaced.
        if (slotHandles[slot] != -1) {
            SlotTable.release(slotHandles[slot]);
            slotHandles[slot] = -1;
        }
        slotHandles[slot] = handle;
    }
}
