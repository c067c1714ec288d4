import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/**
 * The 3D view of mission 1 (map 47), reached through Новая игра. The hero is put at known points
 * of the map and the frame is painted the way the canvas paints it; no world time passes.
 */
public class RenderViewTest {
    private static final int UNDRAWN = 0x12345678;
    /** Palette indices of the level's textures: walls, door, floor, ceiling, the grate. */
    private static final int WALL = 1, DOOR = 3, FLOOR = 4, CEILING = 5, GRATE = 9;
    private static Hero hero;
    private static HashMap<Integer, Integer> texels;

    private static void play() throws Exception {
        if (hero == null) {
            Emulator.start();
            Emulator.settle(10);
            Emulator.key(Emulator.SOFT_RIGHT); // no sound
            Emulator.settle(5);
            Emulator.key(Emulator.SOFT_LEFT); // Новая игра
            Emulator.settle(10);
            Emulator.key(Emulator.SOFT_LEFT); // briefing: Далее
            Emulator.settle(10);
            Emulator.key(Emulator.SOFT_LEFT); // goal: Далее
            Emulator.settle(10);
            hero = Clock.getPlayer();
            assertTrue(GameState.focus == hero);
        }
    }

    /** The frame buffer after painting the hero's view from map point (x, z) facing deg degrees. */
    private static int[] look(int x, int z, int deg) throws Exception {
        play();
        hero.position[0] = x << 12;
        hero.position[2] = z << 12;
        hero.angle = deg << 16;
        hero.refreshPath();
        ArrayUtil.fillInts(FrameBuffer.pixels, UNDRAWN);
        Emulator.paint();
        return FrameBuffer.pixels;
    }

    /** Which entry of the texture palette (resource 23), at some shade, gives the colour; -1 if none. */
    private static int texel(int color) {
        if (texels == null) {
            texels = new HashMap<Integer, Integer>();
            for (int shade = 65536; shade > 0; shade -= 2048) {
                int[] colors = Palette.getShaded(ColorTable.getPalette(23), shade);
                for (int i = colors.length; --i > 0; ) {
                    texels.put(colors[i], i);
                }
            }
        }
        Integer i = texels.get(color);
        return i == null ? -1 : i;
    }

    private static int count(int[] pixels, int color) {
        int n = 0;
        for (int p : pixels) {
            if (p == color) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void fromTheSpawnCeilingWallsAndFloorFillTheScreenTopToBottom() throws Exception {
        int[] pixels = look(64, 40, 0);
        assertEquals(0, count(pixels, UNDRAWN));
        // Between the two halves of the weapon every column runs ceiling, wall or door, floor.
        boolean door = false;
        for (int x = 60; x < 290; x++) {
            int part = 0;
            int[] order = {CEILING, WALL, FLOOR};
            for (int y = 0; y < 416; y++) {
                int t = texel(pixels[x + y * 352]);
                door |= t == DOOR;
                if (t == DOOR) {
                    t = WALL;
                }
                while (part < 3 && order[part] != t) {
                    part++;
                }
                assertTrue("column " + x + " row " + y + " texel " + t, part < 3);
            }
            assertEquals(CEILING, texel(pixels[x]));
            assertEquals(FLOOR, texel(pixels[x + 415 * 352]));
        }
        assertTrue(door);
        // The weapon is drawn over the view at the bottom right, in full light.
        int weapon = SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(37));
        assertEquals(Palette.getShaded(weapon, 65536)[1], pixels[351 + 415 * 352]);
    }

    @Test
    public void cellWalkStopsOnceTheStartRoomHasClosedEveryColumn() throws Exception {
        look(64, 40, 0);
        hero.updateCamera();
        ViewFacade.render(null);
        GameState.activate(Viewport.position[0], Viewport.position[2]);
        // Level 1 is the frame's start; the start room's cell took level 2 and closed the screen
        // (the door is shut), so none of the other cells, nor the guard in the hall, is drawn.
        assertTrue(TileQuery.count > 2);
        assertEquals(2, SpanBuffer.level);
        assertTrue(SpanBuffer.columnStart[2] >= SpanBuffer.columnEnd[2]);
        assertEquals(0, SpriteDraw.count);
        ViewFacade.update();
    }

    @Test
    public void screenIsCoveredBesideAWallAndWhereACornerMeetsTheViewsEdge() throws Exception {
        // Beside the west wall, looking a little to the left: the wall's south end lies behind
        // the camera and is clipped at the near plane.
        int[] pixels = look(12, 64, 350);
        assertEquals(0, count(pixels, UNDRAWN));
        assertEquals(WALL, texel(pixels[300 * 352]));
        // From the side room into the hall: the hall's far corner projects to the last column.
        assertEquals(0, count(look(167, 366, 259), UNDRAWN));
    }

    @Test
    public void viewMatricesUndoEachOtherAtEveryHeading() throws Exception {
        play();
        int[] world = new int[3];
        int[] view = new int[3];
        for (int deg = 0; deg < 360; deg++) {
            Viewport.position[0] = 64 << 12;
            Viewport.position[2] = 40 << 12;
            Viewport.yaw = deg << 16;
            Viewport.apply();
            // A point 100 units ahead, into the world and back into the view.
            AffineMatrix.transformPoint(new int[]{0, 0, 100 << 12}, Viewport.matrix, world);
            AffineMatrix.transformPoint(world, Viewport.transform, view);
            assertTrue("heading " + deg, Math.abs(view[0]) < 4096 && Math.abs(view[2] - (100 << 12)) < 4096);
        }
    }

    @Test
    public void guardHiddenByTheStepWallShowsInRedInAFrameOfItsBehavior() throws Exception {
        play();
        Body guard = (Body) ActorTable.getActor(1);
        int[] colors = {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
        int[] behaviors = {Body.UNAWARE, Body.NOTICED, Body.ATTACKING};
        for (int i = 0; i < 3; i++) {
            guard.behavior = behaviors[i];
            int[] pixels = look(64, 150, 0);
            // Part of the guard is behind the step's wall: that part is drawn red.
            assertTrue(count(pixels, 0xFFFF0000) > 20);
            for (int j = 0; j < 2; j++) {
                assertEquals("behavior " + behaviors[i] + " frame " + j, i == j, count(pixels, colors[j]) > 0);
            }
        }
        guard.behavior = Body.UNAWARE;
        // From the start room the hall is never reached: no frame, no red.
        int[] pixels = look(64, 40, 0);
        assertEquals(0, count(pixels, 0xFF00FF00) + count(pixels, 0xFFFF0000));
        // In the dark corridor (alternate look), seen from the hall past the step's wall: still red.
        int x = guard.position[0], z = guard.position[2];
        guard.position[0] = 84 << 12;
        guard.position[2] = 220 << 12;
        guard.refreshPath();
        pixels = look(20, 300, 135);
        guard.position[0] = x;
        guard.position[2] = z;
        guard.refreshPath();
        assertTrue(count(pixels, 0xFF00FF00) > 0);
        assertTrue(count(pixels, 0xFFFF0000) > 20);
    }

    @Test
    public void darkCorridorIsDrawnInTheAlternateLookUpToItsNearFloor() throws Exception {
        // Sector kind 3: the floor at the bottom middle, nearest the camera, is green only.
        int color = look(64, 150, 0)[176 + 415 * 352];
        assertEquals(0, color & 0xFF00FF);
        assertTrue((color & 0xFF00) != 0);
    }

    @Test
    public void poolShowsItsGrateOverTheSunkenBottom() throws Exception {
        // From the hall's west side looking east over the pool (kind 10, masked floor).
        int[] pixels = look(20, 320, 90);
        int grate = 0;
        for (int y = 300; y < 416; y++) {
            if (texel(pixels[176 + y * 352]) == GRATE) {
                grate++;
            }
        }
        assertTrue(grate > 2);
    }

    @Test
    public void nearerBodyIsDrawnOverAFartherOneOfTheSameCell() throws Exception {
        play();
        MapActor guard = ActorTable.getActor(1);
        // A second body behind the guard, registered after it, so the cell lists it last.
        Body far = new Body(2);
        far.position[0] = guard.position[0];
        far.position[2] = guard.position[2] + (40 << 12);
        ActorTable.load(far);
        assertEquals(guard.pathIndex, far.pathIndex);
        int color = look(guard.position[0] >> 12, (guard.position[2] >> 12) - 70, 0)[176 + 280 * 352];
        EntityIndex.unregister(far);
        // The guard's palette is green-grey, the far body's blue-grey.
        assertTrue(Integer.toHexString(color), (color >> 8 & 0xFF) > (color & 0xFF));
    }

    @Test
    public void cutSceneCameraLooksFromTheActor() throws Exception {
        play();
        MapActor guard = ActorTable.getActor(1);
        Map camera = new Map(guard);
        ActorTable.load(camera);
        GameState.focus = camera;
        ArrayUtil.fillInts(FrameBuffer.pixels, UNDRAWN);
        Emulator.paint();
        GameState.focus = hero;
        EntityIndex.unregister(camera);
        assertEquals(guard.position[0], Viewport.position[0]);
        assertEquals(guard.position[2], Viewport.position[2]);
        assertTrue(Viewport.position[1] > guard.position[1]);
        assertEquals(guard.angle, Viewport.yaw);
        assertEquals(guard.pathIndex, Viewport.cameraCell);
        assertEquals(0, count(FrameBuffer.pixels, UNDRAWN));
    }
}
