/*
 * Checks rules the menu screens depend on, each test starting from the main menu reached through
 * MenuJobsTest.mainMenu. One test opens and closes screens repeatedly, then counts the slot
 * handles still in use. Others exercise text wrapping, measuring and slicing, where <cN> colour
 * marks take no width, and scroll a help page longer than its panel while watching the bar's
 * thumb. The last confirms that starting with no saved sound settings leaves the volume unchanged.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the menu jobs rest on. */
public class MenuRulesTest {
    @Test
    public void screensGiveTheirHandlesBackWhenLeft() throws Exception {
        MenuJobsTest.mainMenu();
        // Nine round trips through items 1, 2, 3, 4, 1 and so on open each screen more than once,
        // so any handle a screen keeps would raise the count.
        for (int i = 0; i < 9; i++) {
            MenuJobsTest.pick(1 + i % 4);
            Emulator.key(Emulator.SOFT_RIGHT);
            Emulator.settle(5);
            assertEquals(1, MenuJobsTest.screen());
        }
        int used = 0;
        // A handle counts as used when its type is nonzero; only handles 0 to 7 are scanned.
        for (int handle = 0; handle < 8; handle++) {
            if (SlotTable.getType(handle) != 0) {
                used++;
            }
        }
        // The main menu's screen and its list.
        assertEquals(2, used);
    }

    @Test
    public void textWrapsAtSpacesAndNewlinesWithTheMarksTakingNoRoom() throws Exception {
        MenuJobsTest.mainMenu();
        int font = BitmapFont.ensureLoaded(44);
        int cell = MenuLayout.cellWidth;
        // A width of 8 cells fits "abcd" but not "abcd efgh", so the break falls at the space; the
        // newline already in the text is kept.
        String text = TextLayout.wrap("<c1>abcd efgh<c0> ij\nk", font, 8 * cell);
        assertEquals("<c1>abcd\nefgh<c0> ij\nk", text);
        String[] lines = StringUtil.split(text, '\n');
        assertArrayEquals(new int[]{0, 1, 0}, TextLayout.lineStates(lines));
        // The marks add no width: the seven visible characters of "efgh<c0> ij" measure 7 cells.
        assertEquals(7 * cell, TextLayout.stringWidth(font, lines[1]));
        // Positions count visible characters only, so 1 to 3 of "abcd" is "bc", with the <c0>
        // between them kept.
        assertEquals("b<c0>c", TextLayout.slice("<c1>ab<c0>cd", 1, 3));
        assertEquals(1, TextLayout.stateAt("<c1>ab<c0>cd", 2, 0));
        assertEquals(0, StringUtil.indexOfAny("a.b", ".a", 0));
        // A label too long for its cells pans whole when its ". " lies beyond the window.
        ScrollSelector.elapsed = 0;
        assertEquals("abcdefghij", MenuLayout.fitText(352 - 10 * cell, "abcdefghijkl. mnop"));
    }

    /** The top row of the scroll bar's thumb, -1 when no bar is drawn. */
    private static int thumbTop() {
        int[] pixels = Emulator.paint();
        // The scan column is the middle of the bar, whose left edge is the screen width less the
        // bar width, snapped to a cell; the first label-coloured row found is the thumb's top.
        int x = MenuLayout.snapToCellWidth(352 - MenuLayout.barWidth) + MenuLayout.barWidth / 2;
        for (int y = 0; y < 380; y++) {
            if ((pixels[y * 352 + x] & 0xFFFFFF) == 0xFFBB44) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void aPageLongerThanThePanelScrollsWithUpAndDownBesideItsBar() throws Exception {
        MenuJobsTest.mainMenu();
        StringBuffer page = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            page.append("line ").append(i).append('\n');
        }
        // A help screen as showHelpTopics makes it, with one page too long for the panel.
        int slot = SlotManager.allocSlot(5);
        SlotManager.setOverlayEnabled(slot, false);
        // The first of the two pages, at 40 lines, is longer than the panel; the second, "short",
        // fits.
        SlotManager.setSlot(slot, OptionMenu.showList(new String[]{"A", "B"}, new String[]{page.toString(), "short"}));
        SlotManager.setLayer(slot, 1, 16);
        Camera.show(slot, 8);
        Emulator.settle(5);
        int top = thumbTop();
        assertTrue(top > 0);
        assertEquals("line 0", TextPager.lines[0]);
        // Holding DOWN moves the text and the thumb lower; holding UP twice as long brings the
        // thumb back to the very top.
        Emulator.hold(Emulator.DOWN, 20);
        Emulator.frames(20, 50);
        int lower = thumbTop();
        assertTrue(lower > top);
        Emulator.hold(Emulator.UP, 40);
        Emulator.frames(20, 50);
        assertEquals(top, thumbTop());
        // RIGHT turns to the short page, which draws no bar, so thumbTop returns -1.
        Emulator.key(Emulator.RIGHT);
        assertEquals(-1, thumbTop());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, MenuJobsTest.screen());
    }

    @Test
    public void withNoSavedSettingsTheVolumeStays() throws Exception {
        MenuJobsTest.mainMenu();
        try {
            // Deleting fails when the store does not exist, and that failure is ignored; either
            // way, no saved sound settings remain.
            RecordStore.deleteRecordStore("SoundStore");
        } catch (Exception e) {
        }
        int volume = Sound.getVolume();
        Bootstrap.prepare();
        assertEquals(volume, Sound.getVolume());
    }
}
