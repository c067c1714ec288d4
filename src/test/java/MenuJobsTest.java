/*
 * Drives the emulated game through the main menu and each of its screens by sending keys, then
 * checks the screen id, list labels, page index and painted pixels. mainMenu brings a test to the
 * main menu from whatever state it finds: it abandons an active mission, raises the sound question
 * and answers it. pick walks the list cursor and fires, and still waits for the carousel to stop
 * between those two steps. The helpers read private statics through reflection and count pixels in
 * the 352-pixel-wide frame; MenuRulesTest and MissionTest reuse them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** The menu jobs, each from the main menu with keys sent through the canvas. */
public class MenuJobsTest {
    /** The id of the screen shown; -1 for the world or the loading screen. */
    static int screen() {
        // Camera.get() gives a handle, and SlotTable maps it to the screen id the tests compare;
        // -1 is tested first because it cannot index values.
        return Camera.get() == -1 ? -1 : SlotTable.values[Camera.get()];
    }

    /** To the main menu the way the start goes: the sound question (event 2), answered Нет. */
    static void mainMenu() throws Exception {
        Emulator.start();
        Emulator.settle(20);
        // A mission that is still running is left first, so the steps below start from the menu
        // side rather than from the world.
        if (Mission.isActive()) {
            Mission.abandon();
            Emulator.settle(20);
        }
        // Screen 0 is the sound question; when any other screen is up, event 2 raises it again so
        // that the same answer can be given.
        if (screen() != 0) {
            EventQueue.post(2);
            Emulator.settle(5);
        }
        // Answering Нет must leave the music flag as it was, so the flag is read before the answer
        // to compare afterwards.
        boolean music = Sound.musicOn;
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
        assertEquals(music, Sound.musicOn);
    }

    /** Runs frames until the list's carousel stands still. */
    static void still() throws Exception {
        // The wait is capped at 100 frames, so a carousel that never stops ends the wait rather
        // than hanging the run.
        for (int i = 0; i < 100 && ScrollSelector.getScrollState() != 0; i++) {
            Emulator.frames(1, 50);
        }
    }

    /** Moves the list's cursor down to item index and picks it with fire. */
    static void pick(int index) throws Exception {
        // Steps down one item per key until the selection equals index; still() then lets the
        // scroll animation end before fire is pressed.
        while (ScrollSelector.getSelected(0) != index) {
            Emulator.key(Emulator.DOWN);
        }
        still();
        Emulator.key(Emulator.FIRE);
        Emulator.settle(5);
    }

    /**
     * Works on private fields too, but get(null) only reads static ones, so every name passed here
     * must be static.
     */
    static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static String[] items() throws Exception {
        return (String[]) field(ScrollSelector.class, "labels");
    }

    static int page() throws Exception {
        return (Integer) field(OptionMenu.class, "selected");
    }

    /** Campaign progress as CampaignProgress.load reads it from the store. */
    static void progress(int value) throws Exception {
        // The value goes into the last of four bytes, where MissionTest finds it in the saved
        // record (record[3]); for example, progress(2) feeds 0, 0, 0, 2.
        CampaignProgress.readState(new DataInputStream(new ByteArrayInputStream(new byte[]{0, 0, 0, (byte) value})));
    }

    /** Pixels of colour rgb in the rectangle. */
    static int count(int[] pixels, int x, int y, int w, int h, int rgb) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                // Only the low 24 bits are compared, so alpha is ignored; a row is 352 pixels
                // long, so point (20, 390) is pixels[390 * 352 + 20].
                if ((pixels[j * 352 + i] & 0xFFFFFF) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void startLoadsWithAGrowingBarThenYesTurnsMusicOn() throws Exception {
        Emulator.start();
        Emulator.settle(20);
        // Music is forced off first, so only the left soft key's answer at the end can make the
        // last check pass.
        Sound.musicOn = false;
        EventQueue.startup();
        // The bar's 200 by 8 region at (76, 216) holds no bar colour before any frame runs, some
        // after 3 frames and more after 13, which shows the bar growing.
        int empty = count(Emulator.paint(), 76, 216, 200, 8, 0xFFBB44);
        Emulator.frames(3, 50);
        int some = count(Emulator.paint(), 76, 216, 200, 8, 0xFFBB44);
        Emulator.frames(10, 50);
        int more = count(Emulator.paint(), 76, 216, 200, 8, 0xFFBB44);
        assertEquals(0, empty);
        assertTrue(some > 0 && more > some);
        Emulator.settle(10);
        assertEquals(0, screen());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.settle(5);
        assertEquals(1, screen());
        assertTrue(Sound.musicOn);
    }

    @Test
    public void mainMenuScrollsPicksAndAsksBeforeQuitting() throws Exception {
        mainMenu();
        int[] pixels = Emulator.paint();
        // Выбрать and Выход, in the label colour, at the bottom corners and 20 pixels in.
        assertTrue(count(pixels, 20, 390, 76, 26, 0xFFBB44) > 0);
        assertTrue(count(pixels, 256, 390, 76, 26, 0xFFBB44) > 0);
        // The bar colour is absent from the 20 pixels nearest the right edge, so the right label
        // keeps its margin.
        assertEquals(0, count(pixels, 332, 390, 20, 26, 0xFFBB44));
        // The right soft key on the main menu opens the quit question (screen 10); pressing it a
        // second time returns to the menu without quitting.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(10, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
        int selected = ScrollSelector.getSelected(0);
        Emulator.key(Emulator.UP);
        // The scroll state turns -1 on the UP press itself, before any frame has run.
        assertEquals(-1, ScrollSelector.getScrollState());
        still();
        // The list has six items and wraps, so one step up from item 0 lands on item 5, hence
        // (selected + 5) % 6.
        assertEquals((selected + 5) % 6, ScrollSelector.getSelected(0));
        pick(5);
        assertEquals(10, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
    }

    @Test
    public void soundMenuChangesItsLabelsAndTheSavedVolumeStandsAfterAStart() throws Exception {
        mainMenu();
        // Item 1 opens the sound screen (4); fire on its first item toggles music at once, and the
        // label then shows the new state.
        pick(1);
        assertEquals(4, screen());
        boolean music = Sound.musicOn;
        Emulator.key(Emulator.FIRE);
        assertEquals(!music, Sound.musicOn);
        assertEquals(music ? "Музыка: выкл." : "Музыка: вкл.", items()[0]);
        // Each fire on the volume item adds 20 and wraps past 100: 40 becomes 60, and 100 becomes
        // 20, as volume % 100 + 20 gives.
        int volume = Sound.getVolume() % 100 + 20;
        Emulator.key(Emulator.DOWN);
        still();
        Emulator.key(Emulator.FIRE);
        assertEquals("Громкость: " + volume + "%", items()[1]);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
        // The volume is changed in memory after leaving, so the check below passes only if prepare
        // restores the saved value.
        Sound.cycleVolume();
        // The start's first event reads the settings again.
        Bootstrap.prepare();
        assertEquals(volume, Sound.getVolume());
    }

    @Test
    public void helpSwitchesItsFivePagesAndGoesBack() throws Exception {
        mainMenu();
        // Help pages run 0 to 4; RIGHT and FIRE each advance one page, and LEFT goes back with
        // wrap, so three LEFTs from page 2 give 1, 0, then 4.
        pick(2);
        assertEquals(5, screen());
        assertEquals(0, page());
        assertTrue(TextPager.lines[0].startsWith("Проект"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(1, page());
        Emulator.key(Emulator.FIRE);
        assertEquals(2, page());
        assertTrue(TextPager.lines[0].startsWith("1) <c1>Захват"));
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        assertEquals(4, page());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
    }

    @Test
    public void aboutHasTwoPagesAndGoesBack() throws Exception {
        mainMenu();
        pick(3);
        assertEquals(6, screen());
        // With two pages, the first RIGHT shows page 1 and the second wraps back to page 0.
        Emulator.key(Emulator.RIGHT);
        assertTrue(TextPager.lines[0].startsWith("<c1>Проект:"));
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, page());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
    }

    @Test
    public void moreGamesShowsItsPageAndItsSoftKeyCloses() throws Exception {
        mainMenu();
        pick(4);
        assertEquals(15, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
    }

    @Test
    public void newGameOpensTheBriefingOrTheMissionListAndStartsTheLevel() throws Exception {
        mainMenu();
        // With progress 0, Новая игра opens the briefing (screen 13); level is set to -1 first, so
        // reading 0 later proves the soft key chose mission 1.
        progress(0);
        pick(0);
        assertEquals(13, screen());
        Clock.level = -1;
        Emulator.key(Emulator.SOFT_LEFT);
        for (int i = 0; i < 20 && FadeEffect.isActive(); i++) {
            Emulator.frames(1, 50);
        }
        // Mission 1 is set and its load waits in the queue behind the loading screen.
        assertEquals(0, Clock.level);
        assertTrue(EventQueue.pending < EventQueue.queueLength);
        assertEquals(-1, Camera.get());
        // The load is allowed to finish before mainMenu runs again and abandons the mission it
        // started.
        Emulator.settle(30);

        mainMenu();
        // With progress 2, the mission list (screen 3) holds three items, up to the third mission;
        // pick(2) there sets level 2.
        progress(2);
        pick(0);
        assertEquals(3, screen());
        assertEquals(3, items().length);
        assertEquals("3. Поиск", items()[2]);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(1, screen());
        pick(0);
        pick(2);
        assertEquals(2, Clock.level);
        Emulator.settle(30);
    }

    @Test
    public void aCheatCodeFreezesTheGameShowsItsMessageAndUnlocksTheMissions() throws Exception {
        mainMenu();
        progress(0);
        assertFalse(CheatCodes.isOptionOn(2));
        Emulator.type("946732626");
        assertTrue(CheatCodes.isMessageShown());
        assertTrue(CheatCodes.isOptionOn(2));
        // The list's elapsed counter does not move over 10 frames while the message shows, so the
        // game is frozen; the frame is almost all black, more than 352 * 400 of its 352 * 416
        // pixels.
        int elapsed = ScrollSelector.elapsed;
        Emulator.frames(10, 50);
        assertTrue(CheatCodes.isMessageShown());
        assertEquals(elapsed, ScrollSelector.elapsed);
        int[] pixels = Emulator.paint();
        assertTrue(count(pixels, 0, 0, 352, 416, 0) > 352 * 400);
        Emulator.frames(10, 50);
        assertFalse(CheatCodes.isMessageShown());
        pick(0);
        assertEquals(3, screen());
        // With option 2 on, the mission list holds 13 items even though the saved progress is 0.
        assertEquals(13, items().length);
        Emulator.key(Emulator.SOFT_RIGHT);
        // Typing the same code again switches the option off; the 22 frames let its message end
        // first.
        Emulator.type("946732626");
        Emulator.frames(22, 50);
        assertFalse(CheatCodes.isOptionOn(2));
        Emulator.settle(5);
    }
}
