/**
 * Batches textured floor or ceiling spans for two independent caches before drawing them with
 * perspective mapping. A caller first sets the plane with updateBounds, which draws what is
 * pending if height, texture or light changed, then reports column runs with markSpans, each
 * widening the row spans it touches on either side. flush walks the dirty row range, turns each
 * row into a distance and a world-space start point, and passes the span to one of three
 * Rasterizer routines. resetAll draws both caches and marks them empty.
 */
abstract class ScanlineCache {

    /**
     * Two caches. Each holds, per screen row, a pending column span from min up to but not
     * including max. Rows where max <= min hold nothing; an empty row's min is 177, so that no
     * column (the last is 175) touches it.
     */
    private static int[][] spanMin;
    private static int[][] spanMax;
    private static int[] cachedHeight;
    private static int[] cachedTexture;
    private static int[] cachedLight;
    /**
     * Rows [dirtyStart, dirtyEnd) that flush scans; 208 and 0 form an empty range that the first
     * markSpans narrows.
     */
    private static int[] dirtyStart;
    private static int[] dirtyEnd;

    static {
        cachedHeight = new int[2];
        cachedTexture = new int[2];
        cachedLight = new int[2];
        dirtyStart = new int[2];
        dirtyEnd = new int[2];
    }

    public static final void init() {
        spanMin = new int[2][206 + 2];
        spanMax = new int[2][206 + 2];
        // cachedTexture -1 means nothing is pending, so flush does nothing.
        ArrayUtil.fillInts(cachedTexture, -1);
    }

    static void updateBounds(int i, int height, int texture, int light) {
        if (height != cachedHeight[i] || light != cachedLight[i]
                || texture != cachedTexture[i]) {
            // Pending spans belong to the old texture, height and light, so they are drawn before
            // those values change.
            flush(i);
            cachedHeight[i] = height;
            cachedLight[i] = light;
            cachedTexture[i] = texture;
            ArrayUtil.fillInts(spanMin[i], 177);
            ArrayUtil.fillInts(spanMax[i], -1);
            dirtyStart[i] = 206 + 2;
            dirtyEnd[i] = 0;
        }
    }

    /**
     * ndx is the screen column and start to end the rows it covers. A row whose span ends at ndx
     * or starts at ndx + 1 grows by one column; an empty row starts a new span without drawing,
     * since 177 and -1 match no column.
     */
    static void markSpans(int i, int ndx, int start, int end) {
        int[] min = spanMin[i];
        int[] max = spanMax[i];
        dirtyStart[i] = MathUtil.min(dirtyStart[i], start);
        dirtyEnd[i] = MathUtil.max(dirtyEnd[i], end);
        int imageIdx = start;
        for (int tmp = end - start; --tmp >= 0; imageIdx++)
            if (ndx == max[imageIdx])
                max[imageIdx]++;
            else if (ndx == min[imageIdx] - 1)
                min[imageIdx]--;
            else {
                // a disjoint span on this row: draw what is pending first
                if (max[imageIdx] > min[imageIdx]) {
                    flush(i);
                    // flush emptied every row in the range, so the range restarts at this row.
                    dirtyStart[i] = imageIdx;
                    dirtyEnd[i] = end;
                }
                min[imageIdx] = ndx;
                max[imageIdx] = ndx + 1;
            }

    }

    static void resetAll() {
        flush(0);
        // Setting -1 after each flush makes later flushes no-ops and forces the next updateBounds
        // to reload the plane.
        cachedTexture[0] = -1;
        flush(1);
        cachedTexture[1] = -1;
    }

    static void flush(int i) {
        if (cachedTexture[i] != -1) {
            // Plane height relative to the viewer, the numerator of each row's distance.
            int fixedX = cachedHeight[i] - Viewport.position[1];
            int light = cachedLight[i];
            int tileIndex = cachedTexture[i];
            byte flags = TileData.flags[tileIndex];
            int sprite;
            byte[] image = SpriteTable.getData(sprite = TileData.getSprite(tileIndex));
            int pal = TileData.getPaletteId(tileIndex);
            int image_width = SpriteTable.getWidth(sprite);
            int wLog2 = MathUtil.log2(SpriteTable.getHeight(sprite));
            int cosAngle = FixedMath.cos(Viewport.yaw) >> 8;
            int sinAngle = FixedMath.sin(Viewport.yaw) >> 8;
            int ndx = dirtyStart[i];
            for (int tmp = dirtyEnd[i] - dirtyStart[i]; --tmp >= 0; ndx++) {
                int left = spanMin[i][ndx];
                int right = spanMax[i][ndx];
                // Each row is emptied as it is read, so the range leaves flush ready for new
                // spans.
                spanMin[i][ndx] = 177;
                spanMax[i][ndx] = -1;
                int width;
                if ((width = right - left) > 0) {
                    int z;
                    // Row 104 is the projection centre: z changes by 524 per row away from it,
                    // offset by the horizon; the row where z is 0 is skipped, since division by it
                    // is undefined.
                    if ((z = (ndx - 104) * -524 - Viewport.horizon) != 0) {
                        int dx;
                        int zScale;
                        // Column 88 is the screen centre and 125 the projection scale, so a span
                        // starting at column 88 has dx 0.
                        dx = (zScale = FixedMath.div(fixedX, z) >> 8) * (left
                                - 88)
                                / 125;
                        // The start point is rotated by the yaw and moved by the camera position
                        // in matrix elements 9 and 11; dUdX and dVdX then step it per pixel along
                        // the rotated row.
                        int u = dx * cosAngle + zScale * sinAngle
                                + Viewport.matrix[9];
                        int v = dx * -sinAngle + zScale
                                * cosAngle + Viewport.matrix[11];
                        int dU = 16 * u - TileData.getOffsetU(tileIndex);
                        int dV = 16 * -v - TileData.getOffsetV(tileIndex);
                        int dUdX = 16 * cosAngle * zScale / 125;
                        int dVdX = 16 * sinAngle * zScale / 125;
                        // Tiles with flag bits 0 or 1 use drawSpanMasked; otherwise width 64 with
                        // log2 height 6 uses drawSpan64, and the rest use drawSpan. The
                        // destination offset is ndx * 704 + left * 2, e.g. 7080 for row 10, column
                        // 20.
                        if ((flags & 3) != 0)
                            Rasterizer.drawSpanMasked(
                                    ndx * 352 * 2 + left * 2, width,
                                    dU, dV, dUdX, dVdX, image,
                                    Palette.getShaded(
                                            pal,
                                            Renderer
                                                    .shadeLookup(
                                                            zScale << 8, light
                                                    )),
                                    image_width, wLog2);
                        else if (image_width == 64 && wLog2 == 6)
                            Rasterizer.drawSpan64(
                                    ndx * 352 * 2 + left * 2, width,
                                    dU, dV, dUdX, dVdX, image,
                                    Palette.getShaded(
                                            pal,
                                            Renderer
                                                    .shadeLookup(
                                                            zScale << 8, light
                                                    )));
                        else
                            Rasterizer.drawSpan(
                                    ndx * 352 * 2 + left * 2, width,
                                    dU, dV, dUdX, dVdX, image,
                                    Palette.getShaded(
                                            pal,
                                            Renderer
                                                    .shadeLookup(
                                                            zScale << 8, light
                                                    )),
                                    image_width, wLog2);
                    }
                }
            }

        }
    }

}
