/**
 * The second pass of a frame. The cell walk queues sprites, voxel objects and walls with masked
 * parts, each with the span level of its cell; drawAll then draws them from the farthest to the
 * nearest. Bodies that an enemy controls get a frame showing what they know of the player, and
 * are drawn in red first without clipping, so that they show through walls.
 */
abstract class SpriteDraw {
    private static final int SPRITE = 0;
    private static final int DIRECTIONAL = 1;
    private static final int WALL = 2;
    public static int count;
    private static int[] kinds;
    private static int[] levels;
    private static int[] depths;
    private static int[] images;
    private static int[] palettes;
    private static int[][] views;
    private static int[] sizes;
    private static int[] lights;
    private static boolean[] alerts;
    private static MapActor[] actors;

    public static final void init() {
        allocate(32);
    }

    public static final void release() {
        kinds = null;
        views = null;
        actors = null;
    }

    public static final void reset() {
        count = 0;
    }

    private static final void allocate(int capacity) {
        kinds = new int[capacity];
        levels = new int[capacity];
        depths = new int[capacity];
        images = new int[capacity];
        palettes = new int[capacity];
        views = new int[capacity][3];
        sizes = new int[capacity << 1];
        lights = new int[capacity];
        alerts = new boolean[capacity];
        actors = new MapActor[capacity];
    }

    private static final int add(int kind, MapActor actor, int image, int palette, int[] view, int light) {
        if (count == kinds.length) {
            int n = count;
            int[] k = kinds, l = levels, d = depths, im = images, p = palettes, s = sizes, li = lights;
            int[][] v = views;
            boolean[] al = alerts;
            MapActor[] a = actors;
            allocate(n << 1);
            System.arraycopy(k, 0, kinds, 0, n);
            System.arraycopy(l, 0, levels, 0, n);
            System.arraycopy(d, 0, depths, 0, n);
            System.arraycopy(im, 0, images, 0, n);
            System.arraycopy(p, 0, palettes, 0, n);
            System.arraycopy(v, 0, views, 0, n);
            System.arraycopy(s, 0, sizes, 0, n << 1);
            System.arraycopy(li, 0, lights, 0, n);
            System.arraycopy(al, 0, alerts, 0, n);
            System.arraycopy(a, 0, actors, 0, n);
            for (int i = n; i < views.length; i++) {
                views[i] = new int[3];
            }
        }
        kinds[count] = kind;
        levels[count] = SpanBuffer.level;
        actors[count] = actor;
        images[count] = image;
        palettes[count] = palette;
        lights[count] = light;
        if (view != null) {
            System.arraycopy(view, 0, views[count], 0, 3);
            depths[count] = view[2];
        }
        return count++;
    }

    /** Queues a sprite whose top left corner is at view (world units) and size width by height. */
    public static final void drawSprite(MapActor actor, int frame, int palette, int[] view, int width, int height,
                                        boolean alert, int light) {
        int i = add(SPRITE, actor, frame, palette, view, light);
        sizes[i << 1] = width;
        sizes[(i << 1) + 1] = height;
        alerts[i] = alert;
    }

    /** Queues a voxel object (TerrainTiles set index) standing at view. */
    public static final void drawDirectional(MapActor actor, int index, int[] view, int light) {
        add(DIRECTIONAL, actor, index, 0, view, light);
    }

    /** Queues a wall of cell whose masked parts the second pass draws. */
    public static final void addWall(int cell, int polyIndex) {
        add(WALL, null, cell, polyIndex, null, 0);
    }

    /** Orders queued entries from..to by depth, nearest first. */
    public static final void sort(int from, int to) {
        for (int i = from + 1; i < to; i++) {
            for (int j = i; j > from && depths[j - 1] > depths[j]; j--) {
                swap(j - 1, j);
            }
        }
    }

    private static final void swap(int a, int b) {
        int t = kinds[a]; kinds[a] = kinds[b]; kinds[b] = t;
        t = levels[a]; levels[a] = levels[b]; levels[b] = t;
        t = depths[a]; depths[a] = depths[b]; depths[b] = t;
        t = images[a]; images[a] = images[b]; images[b] = t;
        t = palettes[a]; palettes[a] = palettes[b]; palettes[b] = t;
        t = lights[a]; lights[a] = lights[b]; lights[b] = t;
        t = sizes[a << 1]; sizes[a << 1] = sizes[b << 1]; sizes[b << 1] = t;
        t = sizes[(a << 1) + 1]; sizes[(a << 1) + 1] = sizes[(b << 1) + 1]; sizes[(b << 1) + 1] = t;
        int[] v = views[a]; views[a] = views[b]; views[b] = v;
        boolean al = alerts[a]; alerts[a] = alerts[b]; alerts[b] = al;
        MapActor ac = actors[a]; actors[a] = actors[b]; actors[b] = ac;
    }

    public static final void drawAll() {
        // The walk narrowed the view clip to the columns still open; walls here may lie anywhere.
        ClipView.setupView(0, 176);
        for (int i = count; --i >= 0; ) {
            if (kinds[i] == WALL) {
                // The spans before the cell's own walls narrowed them: a masked floor lies below
                // the rows those walls closed.
                SpanBuffer.level = levels[i] - 1;
                Palette.setAlternate(ColorTable2.kinds[TileQuery.sectorOf(images[i])] == 3);
                Renderer.drawPolygon(images[i], palettes[i]);
            } else {
                Palette.setAlternate(ColorTable2.kinds[actors[i].tileIndex] == 3);
                if (kinds[i] == DIRECTIONAL) {
                    SpanBuffer.level = levels[i];
                    TerrainTiles.render(images[i], views[i], lights[i]);
                } else {
                    drawQueuedSprite(i);
                }
            }
        }
    }

    private static final void drawQueuedSprite(int i) {
        int[] view = views[i];
        int inverse = FixedMath.reciprocal(view[2]);
        int x0 = screenX(view[0], inverse);
        int x1 = screenX(view[0] + sizes[i << 1], inverse);
        int y0 = screenY(view[1], inverse);
        int y1 = screenY(view[1] - sizes[(i << 1) + 1], inverse);
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        if (alerts[i]) {
            // Level 0 has every column open, so the red copy is not clipped by walls. It stays red
            // in the alternate look too.
            SpanBuffer.level = 0;
            Renderer.drawTexturedQuad(x0, y0, x1, y1, view[2], 0, 0, 65536, 65536, images[i],
                    ColorTable.get(Renderer.paletteHandle));
        }
        SpanBuffer.level = levels[i];
        Renderer.drawTexturedQuad(x0, y0, x1, y1, view[2], 0, 0, 65536, 65536, images[i],
                Palette.getShaded(palettes[i], Renderer.shadeLookup(view[2], lights[i])));
        if (alerts[i]) {
            int behavior = ((Body) actors[i]).behavior;
            Renderer.drawOutlinedBox(x0, y0, x1, y1, behavior == Body.ATTACKING ? 0xFFFF0000
                    : behavior == Body.NOTICED ? 0xFFFFFF00 : 0xFF00FF00);
        }
    }

    /** Screen pixel column of a view x at the depth whose reciprocal is given. */
    static final int screenX(int x, int inverse) {
        return 176 + (FixedMath.mul(x * 250, inverse) >> 16);
    }

    /** Screen pixel row of a view height. */
    static final int screenY(int y, int inverse) {
        return 208 + (int) (((long) -125 * Viewport.horizon + FixedMath.mul(-125 * y, inverse)) * 2 >> 16);
    }
}
