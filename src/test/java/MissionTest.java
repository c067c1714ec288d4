/*
 * Plays missions in the emulator, with the main menu reached once for the whole class. play starts
 * a level through CampaignProgress and passes its goal screen into the world. pauseItem opens the
 * pause menu with the right soft key and picks an item. The tests compare the loaded level with
 * its map resource, walk every pause menu item, move the hero to check restart and the exit line,
 * and check the saved progress record and the screen after the last level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Missions: loading a map, the goal screen, play, the pause menu, restart, and the end of a level. */
public class MissionTest {
    /**
     * Runs once for the class; later tests start their level from whatever screen the previous
     * test left.
     */
    @BeforeClass
    public static void toMainMenu() throws Exception {
        MenuJobsTest.mainMenu();
    }

    static int screen() {
        return MenuJobsTest.screen();
    }

    /** Starts a level the way the mission list does, and plays it from its goal screen. */
    static void play(int level) throws Exception {
        // Settling first lets any change begun by the previous step end before the level is
        // started.
        Emulator.settle(20);
        CampaignProgress.startLevel(level);
        Emulator.settle(20);
        // Screen 11 is the goal screen; its left soft key enters the world, where Camera holds no
        // screen.
        assertEquals(11, screen());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.settle(5);
        assertEquals(-1, Camera.get());
    }

    /** Picks pause menu item index with the cursor and fire. */
    static void pauseItem(int index) throws Exception {
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(2, screen());
        MenuJobsTest.pick(index);
    }

    @Test
    public void aLevelLoadsItsMapResource() throws Exception {
        play(0);
        // The map resource starts with the goal id, the vertex count and two shorts per vertex,
        // then the object count; for 10 vertices, shortData holds 20 entries and 36 bytes are
        // skipped after the first vertex.
        DataInputStream in = new DataInputStream(ResourceLoader.open(47));
        assertEquals(in.readShort(), Mission.goalId);
        int vertices = in.readUnsignedShort();
        assertEquals(vertices * 2, ShortTable.shortData.length);
        assertEquals(in.readShort(), ShortTable.shortData[0]);
        assertEquals(in.readShort(), ShortTable.shortData[1]);
        in.skip((vertices - 1) * 4);
        assertEquals(in.readUnsignedShort(), ObjectTable.flags.length);
        Hero hero = Clock.getPlayer();
        // spawnData holds x then z, which go to indices 0 and 2 of position.
        assertEquals(ActorTable.spawnData[0], hero.position[0]);
        assertEquals(ActorTable.spawnData[1], hero.position[2]);
        assertEquals(TileQuery.sectorOf(PathSearch.locateCell(hero.position[0], hero.position[2])), hero.tileIndex);
        // The stage is 1 while a level is played; leaving the level through the pause menu sets it
        // back to 0.
        assertEquals(1, CampaignProgress.getStage());
        assertTrue(Mission.isActive());
    }

    @Test
    public void thePauseMenuLeadsToEveryItemAndBack() throws Exception {
        play(0);
        // Item 0 resumes play; items 2 to 5 open screens 12, 4, 8 and 7, and each returns to the
        // pause menu.
        pauseItem(0);
        assertEquals(-1, Camera.get());
        pauseItem(2);
        assertEquals(12, screen());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.settle(5);
        assertEquals(2, screen());
        MenuJobsTest.pick(3);
        assertEquals(4, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(2, screen());
        MenuJobsTest.pick(4);
        assertEquals(8, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(2, screen());
        MenuJobsTest.pick(5);
        assertEquals(7, screen());
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.settle(5);
        assertEquals(2, screen());
        // On item 5's screen, the left soft key, unlike the right, leaves the level for the main
        // menu.
        MenuJobsTest.pick(5);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.settle(20);
        assertEquals(1, screen());
        assertEquals(0, CampaignProgress.getStage());
        assertFalse(Mission.isActive());
    }

    @Test
    public void restartPutsTheHeroBackAtItsStart() throws Exception {
        play(0);
        // Heading 0 walks toward larger z, so after UP is held the hero's z exceeds the spawn z.
        Emulator.hold(Emulator.UP, 10);
        Hero hero = Clock.getPlayer();
        assertTrue(hero.position[2] > ActorTable.spawnData[1]);
        // Item 1 restarts the level: the goal screen shows again and the hero is back at the spawn
        // z.
        pauseItem(1);
        Emulator.settle(20);
        assertEquals(11, screen());
        assertEquals(ActorTable.spawnData[1], Clock.getPlayer().position[2]);
    }

    @Test
    public void theExitLineEndsTheLevelAndTheNextOneLoads() throws Exception {
        MenuJobsTest.progress(0);
        play(0);
        Hero hero = Clock.getPlayer();
        // Just before the exit alcove's line (z 440) in the far hall of level 1.
        hero.position[0] = 32 << 12;
        hero.position[1] = 16 << 12;
        hero.position[2] = 420 << 12;
        hero.angle = 0;
        // refreshPath recomputes the hero's cell after its position has been written directly.
        hero.refreshPath();
        Emulator.hold(Emulator.UP, 10);
        Emulator.settle(20);
        assertEquals(11, screen());
        assertEquals(1, Clock.level);
        assertEquals(1, CampaignProgress.getProgress());
        // Progress is saved in record 1 of the campaign store, with its value in the fourth byte.
        RecordStore store = RecordStore.openRecordStore("CapaignStore", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1, record[3]);
    }

    @Test
    public void afterTheLastLevelComeTheCongratulations() throws Exception {
        play(12);
        // Typing this key string during level 12, the last, brings screen 14, and its left soft
        // key returns to the main menu.
        Emulator.type("53863688");
        Emulator.settle(20);
        assertEquals(14, screen());
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.settle(5);
        assertEquals(1, screen());
    }
}
