import javax.microedition.lcdui.Graphics;

/**
 * Handles of the menu screens and their contents, below 8. A handle's state is its type: 2
 * ScrollSelector, 3 a SlotManager screen, 4 OptionMenu, 5 PageView; 0 is free. A chosen item or
 * soft key reaches MenuScreens.handleCommand with the screen id and the command.
 */
abstract class SlotTable {
    public static final int[] values = new int[8];
    public static final int[] menuIds = new int[8];
    private static final int[] types = new int[8];

    public static final int allocate(int type) {
        int handle = 0;
        while (types[handle] != 0) {
            handle++;
        }
        types[handle] = type;
        values[handle] = 0;
        menuIds[handle] = 0;
        return handle;
    }

    public static final void release(int handle) {
        types[handle] = 0;
    }

    public static final int getType(int handle) {
        return types[handle];
    }

    public static final void draw(int handle, Graphics g) {
        switch (types[handle]) {
            case 2:
                ScrollSelector.paint(handle, g);
                break;
            case 3:
                SlotManager.renderSlot(handle, g);
                break;
            case 4:
                OptionMenu.paint(handle, g);
                break;
            case 5:
                PageView.paint(handle, g);
                break;
        }
    }

    public static final void handleKey(int handle, int key) {
        switch (types[handle]) {
            case 2:
                ScrollSelector.handleKey(handle, key);
                break;
            case 3:
                SlotManager.handleKey(handle, key);
                break;
            case 4:
                OptionMenu.onKey(handle, key);
                break;
        }
    }

    /** Runs a frame of the handle's content. */
    public static final void update(int handle) {
        switch (types[handle]) {
            case 2:
                ScrollSelector.update(handle);
                break;
            case 3:
                SlotManager.update(handle);
                break;
            case 4:
                OptionMenu.update(handle);
                break;
        }
    }

    /** Offers a soft key (0 left, 1 right) to the content; true when it took it. */
    public static final boolean select(int handle, int index) {
        if (types[handle] == 2) {
            return ScrollSelector.activate(handle, index);
        }
        if (types[handle] == 4) {
            return OptionMenu.onFire(handle, index);
        }
        return false;
    }

    /** A soft key of a screen: the command is the key's tab icon id. */
    public static final void open(int screen, int command) {
        MenuScreens.handleCommand(values[screen], command);
    }

    /** An item chosen in a list: the screen is the list's menu id. */
    public static final void setResult(int handle, int command) {
        MenuScreens.handleCommand(menuIds[handle], command);
    }
}
