/*
 * Shows a text panel in a SlotTable slot, with a tab bar when more than one label is given; the
 * lists and style are kept in static fields, so only one panel is active at a time. TextPager lays
 * out the current item, and text that does not fit becomes scrollable. Scroll positions are lines
 * in 16.16 fixed point, and currentPos eases toward targetPos at three lines per second. paint
 * slides the panel in and out based on FadeEffect's progress, and the keys or fire 0 cycle through
 * the tabs.
 */
import javax.microedition.lcdui.Graphics;

abstract class OptionMenu {
    private static String[] labels;
    private static String[] items;
    private static int selected;
    private static int targetPos;
    private static int currentPos;
    private static int style;
    private static boolean animating;

    public static final int showDialog(String text) {
        // A single item with no labels, shown with style 4.
        return showList(null, new String[]{text});
    }

    public static final int showDialogWithFlags(String text, int flags) {
        return openList(null, new String[]{text}, flags);
    }

    public static final int showList(String[] labelList, String[] itemList) {
        return openList(labelList, itemList, 4);
    }

    public static final int openList(String[] labelList, String[] itemList, int menuStyle) {
        int id;
        // The slot id is returned to the caller; the arg parameters of the later methods are not
        // read.
        id = SlotTable.allocate(4);
        labels = labelList;
        items = itemList;
        style = menuStyle;
        selectItem(id, 0);
        return id;
    }

    public static final void selectItem(int arg, int index) {
        int multi;
        // paint reads labels[selected] while selection wraps over items.length, so with tabs,
        // labels must be at least as long as items.
        multi = labels != null && labels.length > 1 ? 1 : 0;
        selected = index;
        currentPos = 0;
        targetPos = 0;
        int pos;
        // Tabbed panels go in the upper region, others in the middle when the overlay is on and in
        // the lower region otherwise.
        pos = multi != 0 ? MenuLayout.upperSnapped : (SlotManager.isOverlayEnabled() ? MenuLayout.middleSnapped : MenuLayout.lowerSnapped);
        TextPager.setText(items[index], MenuLayout.maxOffset, pos, style);
        // text that does not fit is laid out again with room for the scroll bar
        if (animating = TextPager.getVisibleLines() < TextPager.getLineCountFixed()) {
            TextPager.setText(items[index], MenuLayout.minOffset, pos, style);
        }
    }

    public static final void paint(int arg, Graphics graphics) {
        int progress;
        progress = FadeEffect.getProgress();
        int multi;
        multi = labels != null && labels.length > 1 ? 1 : 0;
        int panelX;
        panelX = MenuLayout.snapToCellWidth(352 - MenuLayout.barWidth);
        if (progress > 32768) {
            int slideP;
            // Maps progress 32768..65536 to 0..65536; at 49152 the bar is halfway from panelX to
            // just off the left edge, and drawing is clipped left of it.
            slideP = progress * 2 - 65536;
            int barLeft;
            barLeft = FixedMath.lerp(panelX, -MenuLayout.barWidth, slideP);
            ImageDrawer.fillRect(graphics, barLeft, 0, MenuLayout.barWidth, 416, 16759620);
            graphics.setClip(0, 0, MathUtil.max(1, barLeft), 416);
        }
        int top;
        top = MenuLayout.middleMargin;
        int textH;
        textH = TextPager.height;
        int regionH;
        regionH = MenuLayout.middleHeight;
        if (multi != 0) {
            MenuLayout.drawTabBar(graphics, labels[selected], selected, labels.length, progress);
            top = MenuLayout.topMargin;
            textH = MenuLayout.upperHeight;
            regionH = textH;
        } else if (!SlotManager.isOverlayEnabled()) {
            top = MenuLayout.bottomMargin;
            regionH = MenuLayout.lowerHeight;
        }
        // Centres the text in its region, then snaps it to the cell grid.
        top = MenuLayout.snapToCellHeight(top + (regionH - textH) / 2);
        int textRight;
        textRight = MenuLayout.snapToCellWidth(MenuLayout.paddedWidth);
        TextPager.setScrollPos(targetPos);
        if (currentPos != targetPos) {
            TextPager.paintScrolled(graphics, textRight, top, false, currentPos - targetPos);
        } else {
            TextPager.paint(graphics, textRight, top, false);
        }
        if (animating) {
            int bar0;
            // Thumb from targetPos to the end of the visible lines, scaled to height minus 5; at
            // height 100, 2 of 10 lines scrolled and 5 visible, it spans 19 to 66.
            bar0 = targetPos * (TextPager.height - 1 - 4) / TextPager.getLineCountFixed();
            int bar1;
            bar1 = (targetPos + TextPager.getVisibleLines()) * (TextPager.height - 1 - 4) / TextPager.getLineCountFixed();
            if (progress > 0 && progress <= 65536) {
                int slideP;
                // Doubles progress in (0, 65536] so the bar slides in over the first half.
                slideP = progress << 1;
                int slideTop;
                slideTop = FixedMath.lerp(top, 0, slideP);
                int slideH;
                slideH = FixedMath.lerp(TextPager.height, 416, slideP);
                MenuLayout.drawBar(graphics, slideTop, slideH, bar0, bar1, progress << 1);
            } else {
                MenuLayout.drawBar(graphics, top, TextPager.height, bar0, bar1, progress);
            }
        } else if (progress > 0 && progress <= 65536) {
            int p;
            p = progress << 1;
            int t;
            // Without scrolling, a bar grows from the middle row 208 to full height.
            t = FixedMath.lerp(208, 0, p);
            int hSize;
            hSize = FixedMath.lerp(0, 416, p);
            ImageDrawer.fillRect(graphics, panelX, t, MenuLayout.barWidth, hSize, 16759620);
        }
        // Restores the full-screen clip after the slide narrowed it.
        graphics.setClip(0, 0, 352, 416);
        if (multi != 0) {
            MenuLayout.drawTabIcon(graphics, 11, 4);
        }
    }

    public static final void update(int arg) {
        // New scroll input is taken only once the last step has finished; keys must equal exactly
        // 1 or 2, so combined keys are ignored.
        if (animating && currentPos == targetPos) {
            int maxScroll;
            maxScroll = TextPager.getLineCountFixed() - TextPager.getVisibleLines();
            if (GameScreen.keys == 1) {
                targetPos = MathUtil.clamp(targetPos - 65536, 0, maxScroll);
            } else if (GameScreen.keys == 2) {
                targetPos = MathUtil.clamp(targetPos + 65536, 0, maxScroll);
            }
        }
        int delta;
        // Three lines per second in 16.16 form; a 50 ms frame moves 9830.
        delta = 196608 * GameScreen.getFrameMillis() / 1000;
        if (currentPos < targetPos) {
            currentPos = MathUtil.min(currentPos + delta, targetPos);
        } else if (currentPos > targetPos) {
            currentPos = MathUtil.max(currentPos - delta, targetPos);
        }
    }

    public static final void onKey(int arg, int key) {
        int mask;
        mask = GameScreen.keyToMask(key);
        if (labels != null && labels.length > 1) {
            if (mask == 4) {
                // Mask 4 goes back a tab; 8 or 16 goes forward, both wrapping around.
                selectItem(arg, MathUtil.wrap(selected - 1, 0, items.length));
            } else if (mask == 8 || mask == 16) {
                selectItem(arg, MathUtil.wrap(selected + 1, 0, items.length));
            }
        }
    }

    public static final boolean onFire(int arg, int fire) {
        // Fire 0 moves to the next tab and reports the press as consumed.
        if (fire == 0 && labels != null && labels.length > 1) {
            selectItem(arg, MathUtil.wrap(selected + 1, 0, items.length));
            return true;
        }
        return false;
    }
}
