import javax.microedition.lcdui.Graphics;

/**
 * The screen manager. It shows one of three things: the loading screen while EventQueue runs a
 * load, a menu screen (a SlotManager slot), or the world (no slot) while a mission is played.
 */
abstract class Camera {
    private static int slot;
    /** Text of the loading screen; null once a screen or the world is shown. */
    private static String loadingText;

    public static final void init() {
        slot = -1;
        loadingText = null;
    }

    /** Shows the loading screen with text. */
    public static final void start(String text, int transition) {
        release(-1);
        loadingText = text;
        FadeEffect.startWipe(transition, 500);
    }

    /** Shows a menu slot, or the world when slot is -1. */
    public static final void show(int newSlot, int transition) {
        release(newSlot);
        slot = newSlot;
        loadingText = null;
        FadeEffect.startWipe(transition, 500);
    }

    public static final int get() {
        return slot;
    }

    private static final void release(int keep) {
        if (slot != -1 && slot != keep) {
            SlotManager.freeSlot(slot);
            SlotTable.release(slot);
        }
        slot = -1;
    }

    public static final void moveTo(int screen, int command) {
        MenuScreens.handleCommand(screen, command);
    }

    public static final void paint(Graphics g) {
        if (loadingText != null) {
            paintLoading(g);
        } else if (slot != -1) {
            SlotManager.renderSlot(slot, g);
        } else {
            GameState.render(g);
        }
        FadeEffect.paint(g);
    }

    /** The loading text with a bar that fills as the queued events run. */
    private static final void paintLoading(Graphics g) {
        ImageDrawer.fillRect(g, 0, 0, 352, 416, 0);
        int font = BitmapFont.ensureLoaded(45);
        BitmapFont.drawString(font, g, loadingText, 176 - BitmapFont.stringWidth(font, loadingText) / 2, 190, 0);
        int width = EventQueue.queueLength == 0 ? 0
                : 200 * MathUtil.min(EventQueue.pending, EventQueue.queueLength) / EventQueue.queueLength;
        g.setColor(0x996622);
        g.drawRect(75, 215, 201, 9);
        ImageDrawer.fillRect(g, 76, 216, width, 8, 0xFFBB44);
    }

    public static final void update() {
        FadeEffect.update();
        EventQueue.pump();
        MenuLayout.updateWobble();
        if (loadingText == null) {
            if (slot != -1) {
                SlotManager.update(slot);
            } else {
                Clock.update();
            }
        }
    }

    public static final void keyPressed(int key) {
        if (loadingText == null) {
            if (slot != -1) {
                SlotManager.handleKey(slot, key);
            } else {
                InputState.onPress(key);
            }
        }
    }

    public static final void keyReleased(int key) {
        if (loadingText == null && slot == -1) {
            InputState.onRelease(key);
        }
    }

    /** A soft key: on a menu screen it goes to the slot; in play it opens the pause menu. */
    public static final void onAction(int action) {
        if (loadingText == null) {
            if (slot != -1) {
                SlotManager.checkSlot(slot, action);
            } else if (!FadeEffect.isActive()) {
                FadeEffect.startFadeOut(257, 2);
            }
        }
    }

    /** Soft key text of a tab icon id, or of a list item's command. */
    public static final String getLabel(int id) {
        switch (id) {
            case 10:
                return "Назад";
            case 11:
                return "Далее";
            case 13:
                return "Выход";
            case 14:
                return "Да";
            case 15:
                return "Нет";
            case 16:
                return "Меню";
        }
        return "Выбрать";
    }
}
