import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play on the map: walking, walls, steps and openings, trigger and used lines, doors and lifts,
 * and the map ops and scripts of the test corridor (the last mission). Enemies are kept from
 * noticing the player (CANTSEEME, keyed on the main menu), so only the map acts.
 */
public class MapPlayTest {
    @BeforeClass
    public static void unseen() throws Exception {
        MenuJobsTest.mainMenu();
        Emulator.type("226873363");
        Emulator.settle(3);
        assertTrue(CheatCodes.isOptionOn(1));
    }

    static Body player() {
        return Clock.getPlayer().getController();
    }

    /** Puts the player's body at a map point facing heading (degrees). */
    static void place(int x, int z, int heading) {
        Body body = player();
        body.position[0] = x << 12;
        body.position[2] = z << 12;
        body.angle = heading << 16;
        body.refreshPath();
    }

    static int z() {
        return player().position[2] >> 12;
    }

    /** Holds up until the body is past z (map units), at most seconds. */
    static void walkPast(int z, int seconds) throws Exception {
        GameMidlet.screen.keyPressed(Emulator.UP);
        for (int i = 0; i < seconds * 20 && player().position[2] <= z << 12; i++) {
            Emulator.frames(1, 50);
        }
        GameMidlet.screen.keyReleased(Emulator.UP);
        Emulator.frames(1, 50);
    }

    /** Crosses the corridor's line at the top of room n (z = 48 n + 48), and stops. */
    static void cross(int room) throws Exception {
        place(48, room * 48 + 36, 0);
        walkPast(room * 48 + 48, 3);
    }

    /** The sector tagged tag. */
    static int tagged(int tag) {
        int sector = 0;
        while ((ColorTable2.ids[sector] & 0xFF) != tag) {
            sector++;
        }
        return sector;
    }

    /** The line between two sectors. */
    static int lineBetween(int a, int b) {
        for (int line = 0; line < ObjectTable.attrs.length; line++) {
            short front = ObjectTable.sideSectors[line << 1];
            short back = ObjectTable.sideSectors[(line << 1) + 1];
            if (back != -1 && (Sectors.tiles[front] == a && Sectors.tiles[back] == b
                    || Sectors.tiles[front] == b && Sectors.tiles[back] == a)) {
                return line;
            }
        }
        return -1;
    }

    @Test
    public void everyMovementKeyMovesOrTurnsThePlayer() throws Exception {
        MissionTest.play(12);
        place(48, 100, 0);
        Emulator.hold(Emulator.UP, 4);
        assertTrue(z() > 100);
        int z = z();
        Emulator.hold(Emulator.DOWN, 4);
        assertTrue(z() < z);
        Emulator.hold(Emulator.LEFT, 4);
        assertTrue(player().angle > 180 << 16);
        place(48, 100, 0);
        Emulator.hold(Emulator.RIGHT, 4);
        assertTrue(player().angle > 0 && player().angle < 180 << 16);
        place(48, 100, 0);
        Emulator.hold('1', 4);
        assertTrue(z() > 100 && player().angle > 180 << 16);
        place(48, 100, 0);
        Emulator.hold('3', 4);
        assertTrue(z() > 100 && player().angle < 180 << 16);
        place(48, 100, 0);
        GameMidlet.screen.keyPressed('7');
        Emulator.frames(4, 50);
        assertTrue(player().isCrouching());
        GameMidlet.screen.keyReleased('7');
        assertTrue(z() < 100 && player().position[0] < 48 << 12);
        place(48, 100, 0);
        Emulator.hold('9', 4);
        assertTrue(z() < 100 && player().position[0] > 48 << 12);
    }

    @Test
    public void wallsStopTheBodyAndItSlidesAlongThem() throws Exception {
        MissionTest.play(0);
        // North-west in the start room: the west wall (x 0) stops x, z goes on.
        place(20, 40, 315);
        Emulator.hold(Emulator.UP, 20);
        assertTrue(player().position[0] >= player().radius);
        assertTrue(player().position[0] < 10 << 12);
        assertTrue(z() > 70);
    }

    @Test
    public void aStepOf24IsClimbedAndAHigherOneIsNot() throws Exception {
        MissionTest.play(12);
        // East of room 0 a step alcove (floor 24), east of room 1 a ledge (floor 32).
        place(70, 24, 90);
        Emulator.hold(Emulator.UP, 10);
        assertEquals(24 << 12, player().position[1]);
        assertTrue(player().position[0] > 96 << 12);
        place(70, 72, 90);
        Emulator.hold(Emulator.UP, 10);
        assertEquals(0, player().position[1]);
        assertTrue(player().position[0] <= 88 << 12);
    }

    @Test
    public void lowOpeningsKeepOutWhatIsTooTall() throws Exception {
        MissionTest.play(12);
        // East of room 2 an opening of 20 keeps the hero (24 high) out; east of room 3 one of 28
        // lets it in.
        place(70, 120, 90);
        Emulator.hold(Emulator.UP, 10);
        assertTrue(player().position[0] <= 88 << 12);
        place(70, 168, 90);
        Emulator.hold(Emulator.UP, 10);
        assertTrue(player().position[0] > 96 << 12);
        // A guard (40 high) would not pass that line.
        Body guard = (Body) ActorTable.getActor(2);
        int line = lineBetween(3, tagged(53));
        assertTrue(Clock.getPlayer().canStepTo(line, 0));
        assertFalse(guard.canStepTo(line, 0));
    }

    @Test
    public void bodiesPushEachOtherApart() throws Exception {
        MissionTest.play(12);
        Body guard = (Body) ActorTable.getActor(2);
        place(guard.position[0] >> 12, (guard.position[2] >> 12) - 30, 0);
        Emulator.hold(Emulator.UP, 20);
        int dx = guard.position[0] - player().position[0];
        int dz = guard.position[2] - player().position[2];
        assertTrue(MathUtilGeo.magnitude(dx, dz) >= FixedMath.sqr(guard.radius + player().radius - (2 << 12)));
    }

    @Test
    public void aTriggerLineRunsItsOpWhenCrossedFromItsFront() throws Exception {
        MissionTest.play(12);
        // Room 3's line adds the guard that waits outside the world.
        MapActor joiner = ActorTable.getActor(1);
        assertEquals(-1, joiner.tileIndex);
        cross(3);
        assertNotEquals(-1, joiner.tileIndex);
        // Room 11's one-shot line starts a script that pauses the world for a second; crossed
        // again, it does nothing.
        cross(11);
        assertTrue(Clock.isPaused());
        Emulator.frames(25, 50);
        assertFalse(Clock.isPaused());
        assertEquals(0, ObjectTable.attrs[lineBetween(11, 12)] & 0x3FC);
        cross(11);
        assertFalse(Clock.isPaused());
        // Room 5's line sets half speed; crossing it back from behind does nothing.
        cross(5);
        assertEquals(50, Clock.resolveSound(100));
        Clock.setSpeed(100);
        place(48, 5 * 48 + 60, 180);
        Emulator.hold(Emulator.UP, 10);
        assertTrue(z() < 5 * 48 + 40);
        assertEquals(100, Clock.resolveSound(100));
    }

    @Test
    public void fireNextToAUsableLineRunsItsOpAndAMovingDoorCannotBeUsed() throws Exception {
        MissionTest.play(0);
        place(64, 116, 0);
        Emulator.frames(1, 50);
        int line = player().heldObject;
        assertNotEquals(-1, line);
        Emulator.key(Emulator.FIRE);
        int door = ObjectTable.getTile(line);
        assertNotEquals(-1, ColorTable2.blockers[door]);
        assertFalse(CommandDispatcher.canInteract(player(), line));
        Emulator.frames(30, 50);
        assertEquals(60, ColorTable2.topHeights[door]);
    }

    @Test
    public void aDoorOpensWaitsClosesAndOpensAgainOnABody() throws Exception {
        MissionTest.play(0);
        int door = 1;
        assertTrue(Collision.startDoor(door, 2));
        Emulator.frames(30, 50);
        // It opens to the lowest ceiling beside it less 4: the corridor's 64.
        assertEquals(60, ColorTable2.topHeights[door]);
        Emulator.frames(70, 50);
        assertEquals(0, ColorTable2.topHeights[door]);
        assertEquals(-1, ColorTable2.blockers[door]);
        // Closing on a body standing in the doorway, it goes up again.
        assertTrue(Collision.startDoor(door, 3));
        Emulator.frames(30, 50);
        place(64, 132, 0);
        assertTrue(Collision.startDoor(door, 4) || ColorTable2.blockers[door] != -1);
        Emulator.frames(10, 50);
        assertEquals(60, ColorTable2.topHeights[door]);
    }

    @Test
    public void aLiftLowersToTheFloorBesideItAndComesBack() throws Exception {
        MissionTest.play(1);
        int lift = 4;
        assertEquals(48, ColorTable2.bottomHeights[lift]);
        place(64, 240, 0);
        Emulator.frames(1, 50);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(20, 50);
        assertEquals(0, ColorTable2.bottomHeights[lift]);
        Emulator.frames(100, 50);
        assertEquals(48, ColorTable2.bottomHeights[lift]);
    }

    @Test
    public void theCorridorsOpsChangeSectorsActorsTimeAndView() throws Exception {
        MissionTest.play(12);
        cross(0);
        assertTrue(Clock.countdown > 19000);
        cross(1);
        assertTrue(Clock.blinkEnabled);
        cross(2);
        assertTrue(GameState.focus instanceof Map);
        Emulator.frames(40, 50);
        assertSame(player(), GameState.focus);
        cross(7);
        assertTrue((GameState.flags & 64) != 0);
        cross(8);
        assertTrue((GameState.flags & 128) != 0);
        cross(11);
        assertTrue(Clock.isPaused());
        Emulator.frames(25, 50);
        assertFalse(Clock.isPaused());
        cross(12);
        assertTrue(Clock.isSuspended());
        Emulator.frames(25, 50);
        assertFalse(Clock.isSuspended());
        cross(14);
        assertEquals(120, ColorTable2.lights[14] & 0xFF);
        cross(15);
        assertEquals(0, ColorTable2.bottomHeights[tagged(50)]);
        cross(16);
        assertEquals(40, ColorTable2.topHeights[tagged(52)]);
        cross(17);
        cross(18);
        assertEquals(5, ColorTable2.topTextures[17]);
        assertEquals(6, ColorTable2.bottomTextures[18]);
    }

    @Test
    public void theCorridorsScriptAndLineOpsActOnLinesAndActors() throws Exception {
        MissionTest.play(12);
        Body victim = (Body) ActorTable.getActor(4);
        int charge = victim.charge;
        int low = lineBetween(2, tagged(52));
        cross(19);
        // Script 3: texture, layer, op and flags of the low alcove's line, and a blow to a guard.
        assertEquals(8, Sectors.middleTextures[ObjectTable.sideSectors[low << 1]]);
        assertEquals(1, ObjectTable.attrs[low] & 3);
        assertEquals(2, (ObjectTable.attrs[low] & 0x3FC) >> 2);
        assertEquals(2, ObjectTable.flags[low] & 0xFF);
        assertEquals(charge - 10, victim.charge);
        int vent = lineBetween(3, tagged(53));
        cross(20);
        assertEquals(1, ObjectTable.flags[vent] & 1);
        cross(21);
        assertEquals(0, ObjectTable.flags[vent] & 1);
        cross(22);
        Emulator.frames(30, 50);
        assertEquals(76, ColorTable2.topHeights[26]);
        // Script 4 waits (op 18) for the countdown started again in full, then flashes.
        Clock.countdown = 1000;
        Emulator.frames(10, 50);
        cross(23);
        assertTrue(Clock.countdown > 800);
        Emulator.frames(25, 50);
        assertTrue((GameState.flags & 64) != 0);
        // Room 24's line carries the body beyond the door.
        cross(24);
        assertTrue(z() > 26 * 48 + 8);
    }

    @Test
    public void scriptWaitsEndByTimeOrByTheirActor() throws Exception {
        MissionTest.play(12);
        MapActor guard = ActorTable.getActor(2);
        // Script 1 waits 500 ms (the count is stored plus one), script 2 waits on the guard;
        // then each sets the world's speed (op 24).
        byte[] scripts = {
            3,
            0, 0,
            0, 12, 11, 1, 0, 0, 1, (byte) 0xF5, 10, 24, 0, 50, 0, 0,
            0, 12, 11, 4, 0, 2, 0, 0, 10, 24, 0, 25, 0, 0
        };
        ScriptPlayer.load(new DataInputStream(new ByteArrayInputStream(scripts)));
        ScriptPlayer.startScript(1);
        Emulator.frames(5, 50);
        assertEquals(100, Clock.resolveSound(100));
        Emulator.frames(8, 50);
        assertEquals(50, Clock.resolveSound(100));
        ScriptPlayer.startScript(2);
        Emulator.frames(100, 50);
        assertEquals(50, Clock.resolveSound(100));
        ScriptPlayer.clearWaitFor(4, guard);
        Emulator.frames(1, 50);
        assertEquals(25, Clock.resolveSound(100));
    }

    @Test
    public void aLinesSidesFollowItsDirection() throws Exception {
        MissionTest.play(0);
        // The line between the start room and the door runs east along z 128 with the room in
        // front (south); the door is the sector behind it.
        int line = lineBetween(0, 1);
        assertEquals(48, ShortTable.shortData[ObjectTable.pairs[line << 1] << 1]);
        assertTrue(ObjectTable.containsPoint(line, 64 << 12, 120 << 12));
        assertFalse(ObjectTable.containsPoint(line, 64 << 12, 132 << 12));
        assertEquals(1, ObjectTable.getTile(line));
        // Points and directions some units long still give the product's sign.
        assertEquals(0, Geometry.orientation(3 << 16, 0, 0, 0, 3 << 15, 0));
    }
}
