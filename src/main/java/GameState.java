/*
 * Holds the running game's shared state: the focused actor, a millisecond tick count, and a bit
 * set of flags that drive the fade bands (16 in, 32 out) and the flash bands (64 in, 128 out).
 * Stage loading runs in steps queued through EventQueue as kind-7 commands: reloadAll posts steps
 * 0, 1, tiles 107 down to 100, then 2 and 3, and loadStage carries out each one. loaded becomes
 * true at step 3 and unload clears it again. update advances the timers once per frame. render
 * lets the focus place the camera, draws the background, weapon and frame buffer, then the bands
 * and HUD. Trigger checks walk BspTree from its root node.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

abstract class GameState {
    public static boolean loaded = false;
    public static Random random = new Random();
    /**
     * Must be set before render, which calls focus.updateCamera without a null check.
     */
    public static MapActor focus;
    public static int ticks;
    /**
     * Bits 2 and 4 are set by the focus camera (Hero sets 4 when hurt) and cleared at the start of
     * each render.
     */
    public static int flags;
    /**
     * Runs from 0 to 1000 ms and sets how tall the fade bands are.
     */
    public static int fadeTimer;
    /**
     * Runs from 0 to 1500 ms: the bands close by 750, and a shrinking line is drawn after that.
     */
    private static int flashTimer;

    public static final void reset() {
        focus = null;
        ticks = 0;
        flags = 0;
        flashTimer = 0;
        fadeTimer = 0;
        SoundEffects.reset();
    }

    public static final void reloadAll() {
        reset();
        // 458752 is 7 << 16, so this queues loadStage(0); the next post queues loadStage(1).
        EventQueue.post(458752);
        EventQueue.post(458753);
        int i;
        i = 8;
        // Queues tile steps 107 down to 100, each loading one eighth of the tiles.
        while (--i >= 0) {
            EventQueue.post(458752 | (i + 100));
        }
        EventQueue.post(458754);
        EventQueue.post(458755);
    }

    public static final void loadStage(int stage) {
        switch (stage) {
            case 0:
                // Sets the 352 by 416 view that matches the screen size used in render.
                ViewFacade.setView(352, 416);
                break;
            case 1:
                System.gc();
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(37)), TileData.paletteSlot(3));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(38)), TileData.paletteSlot(4));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(39)), TileData.paletteSlot(5));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(40)), TileData.paletteSlot(6));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(36)), TileData.paletteSlot(7));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(35)), TileData.paletteSlot(7));
                break;
            case 2:
                System.gc();
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(32)), TileData.paletteSlot(0));
                Palette.bind(ColorTable.getPalette(23), TileData.paletteSlot(0));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(33)), TileData.paletteSlot(1));
                Palette.bind(ColorTable.getPalette(24), TileData.paletteSlot(1));
                Palette.bind(ColorTable.getPalette(25), TileData.paletteSlot(1));
                Palette.bind(SpriteTable2.getPaletteId(SpriteTable2.ensureLoaded(34)), TileData.paletteSlot(2));
                Palette.bind(ColorTable.getPalette(26), TileData.paletteSlot(2));
                break;
            case 3:
                System.gc();
                Palette.bind(TerrainTiles.getPaletteId(TerrainTiles.ensureLoaded(27)), TileData.paletteSlot(7));
                Palette.bind(TerrainTiles.getPaletteId(TerrainTiles.ensureLoaded(28)), TileData.paletteSlot(7));
                Palette.bind(TerrainTiles.getPaletteId(TerrainTiles.ensureLoaded(29)), TileData.paletteSlot(7));
                Palette.bind(TerrainTiles.getPaletteId(TerrainTiles.ensureLoaded(30)), TileData.paletteSlot(7));
                Palette.bind(TerrainTiles.getPaletteId(TerrainTiles.ensureLoaded(31)), TileData.paletteSlot(7));
                // Set only after stage 3 has run, so unloadStage unloads only a fully loaded stage.
                loaded = true;
                break;
            default:
                System.gc();
                // stages from 100 upwards each load one eighth of the tiles
                int i;
                // The eight slices meet end to end, so together they cover every tile; with 64
                // tiles, stage 102 covers indices 16 to 23, and only tiles with flag bit 8 set are
                // loaded.
                i = (stage - 100) * TileData.flags.length / 8;
                while (i < (stage - 99) * TileData.flags.length / 8) {
                    if ((TileData.flags[i] & 8) != 0) {
                        TileData.load(i);
                        Palette.bind(TileData.getPaletteId(i), i);
                    }
                    i++;
                }
        }
    }

    public static final void unload() {
        SoundEffects.release();
        ViewFacade.reset();
        int i;
        i = 4;
        while (--i >= 0) {
            // Unloads sprite tables 40 down to 37.
            SpriteTable2.unload(i + 37);
        }
        SpriteTable2.unload(32);
        SpriteTable2.unload(34);
        SpriteTable2.unload(33);
        SpriteTable2.unload(36);
        SpriteTable2.unload(35);
        // Cleared so that a second unloadStage does nothing.
        loaded = false;
    }

    public static final void renderBackground(Graphics graphics) {
        ViewFacade.render(graphics);
        // Checks triggers at the camera's x and z coordinates.
        activate(Viewport.position[0], Viewport.position[2]);
        ViewFacade.update();
    }

    public static final void update() {
        ticks += GameScreen.getFrameMillis();
        TileData.animate();
        if ((flags & 16) != 0) {
            fadeTimer = MathUtil.min(fadeTimer + GameScreen.getFrameMillis(), 1000);
        }
        // Counting down only happens while bit 32 is set; for example, a timer of 30 with a 50 ms
        // frame clamps to 0 and clears bit 32.
        if ((flags & 32) != 0 && (fadeTimer = MathUtil.max(fadeTimer - GameScreen.getFrameMillis(), 0)) == 0) {
            flags &= -33;
        }
        if ((flags & 64) != 0) {
            flashTimer = MathUtil.min(flashTimer + GameScreen.getFrameMillis(), 1500);
        }
        if ((flags & 128) != 0 && (flashTimer = MathUtil.max(flashTimer - GameScreen.getFrameMillis(), 0)) == 0) {
            flags &= -129;
        }
        SoundEffects.update();
    }

    public static final void render(Graphics graphics) {
        // Clears bits 2 and 4 so that only this frame's updateCamera can set them.
        flags &= -7;
        focus.updateCamera();
        renderBackground(graphics);
        // Uses the alternate palette while the focus stands on a tile of kind 3.
        Palette.setAlternate(ColorTable2.kinds[focus.tileIndex] == 3);
        // The weapon is skipped during any fade. The cast requires focus to be a Body when category
        // is 2.
        if ((flags & 48) == 0 && focus.category == 2) {
            ((Body) focus).weapon.render(graphics);
        }
        FrameBuffer.drawPixels(graphics, 0, 0, false);
        if ((flags & 48) != 0) {
            int font;
            font = BitmapFont.ensureLoaded(45);
            int h;
            // At full fade the height is 16 plus two line heights; with a line height of 12, each
            // band is 40 px tall.
            h = fadeTimer * (16 + 2 * BitmapFont.getLineHeight(font)) / 1000;
            ImageDrawer.fillRect(graphics, 0, 0, 352, h, 0);
            ImageDrawer.fillRect(graphics, 0, 416 - h, 352, h, 0);
        }
        if ((flags & 192) != 0) {
            int barH;
            // Reaches 209 at 750 ms, so the two bands together cover all 416 rows; before 750 the
            // lower band starts one row lower.
            barH = MathUtil.min(flashTimer * 209 / 750, 209);
            ImageDrawer.fillRect(graphics, 0, 0, 352, barH, 0);
            ImageDrawer.fillRect(graphics, 0, 416 - barH + (flashTimer < 750 ? 1 : 0), 352, barH, 0);
            if (flashTimer > 750) {
                int w;
                // Narrows from 352 to 0 between 750 and 1500 ms; at 1125 the width is 176, drawn
                // from x 88 to 264, and the blend fraction is 32768 in 16.16 form.
                w = 352 - (flashTimer - 750) * 352 / 750;
                int c;
                c = ColorUtil.blendColor(16777215, 0, (flashTimer - 750 << 16) / 750);
                ImageDrawer.drawLine(graphics, (352 - w) / 2, 416 - barH, (w + 352) / 2, 416 - barH, c);
            }
        }
        // The HUD is drawn only when no fade or flash bit is set.
        if ((flags & 240) == 0) {
            SoundEffects.paintHud(graphics);
        }
        SoundEffects.paintOverlay(graphics);
    }

    public static final void activate(int id, int arg) {
        // Starts at the last node, which is used as the root.
        checkTrigger(BspTree.nodeCount - 1, id, arg);
    }

    public static final boolean isAvailable(int id) {
        // A set FlagTable flag for the camera cell rules the id out before ViewFacade is asked.
        if (FlagTable.getFlag(Viewport.cameraCell, id)) {
            return false;
        }
        return ViewFacade.isReady(id);
    }

    // walks the split tree, the side holding the point first; leaves carry bit 0x8000
    private static final boolean checkTrigger(int id, int x, int y) {
        // -1 marks a missing node; the children of node id are stored at 2·id and 2·id+1, and the
        // walk stops at the first leaf that is available.
        if (id != -1) {
            if ((id & 32768) != 0) {
                return isAvailable(id & 32767);
            }
            int side;
            side = BspTree.isFront(id, x, y) ? 0 : 1;
            if (BspTree.hasChild(id, side) && checkTrigger(BspTree.children[(id << 1) + side], x, y)) {
                return true;
            }
            if (BspTree.hasChild(id, 1 - side) && checkTrigger(BspTree.children[(id << 1) + (1 - side)], x, y)) {
                return true;
            }
        }
        return false;
    }

    public static final void beginFadeIn() {
        // Resets the timer only when no fade-in is running, so repeated calls keep the bands where
        // they are.
        if ((flags & 16) == 0) {
            flags |= 16;
            fadeTimer = 0;
        }
        SoundEffects.interrupt();
    }

    public static final void beginFadeOut() {
        // Switches from fade-in to fade-out and starts at 1000, so the bands shrink to nothing.
        flags = (flags &= -17) | 32;
        fadeTimer = 1000;
    }

    public static final void beginFlash(boolean full) {
        flags |= 64;
        // With full set, the bands start fully closed at 1500 ms; otherwise they grow from 0.
        flashTimer = full ? 1500 : 0;
        SoundEffects.interrupt();
    }

    public static final void endFlash() {
        // Replaces the grow bit 64 with the shrink bit 128, starting again from 1500.
        flags = (flags &= -65) | 128;
        flashTimer = 1500;
    }
}
