/*
 * Draws the 3D view one map cell at a time into a 352 by 416 pixel buffer, with wall columns and
 * open spans kept on a half-resolution grid that is doubled when pixels are written. Each
 * renderCell call draws the cell's actors, sets the top and bottom region bounds and passes every
 * edge through drawPolygon into rasterizeWall, which draws textured wall parts column by column
 * and narrows each column's open row span. Parts whose texture flags have bit 0 or 1 set are
 * queued to SpriteDraw while passMode is 0 and kept only after flushPass switches passMode to 1.
 * init allocates shadeTable and the pixel buffer that the drawing methods need, and release frees
 * them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Software renderer for map cells, textured wall columns and outline boxes.
 */
abstract class Renderer {
    /**
     * Scratch buffers for one wall: boundHeights holds up to four part boundary heights, and
     * rasterizeWall reuses the next four arrays as left and right boundary rows, per-column row
     * steps and clamped rows.
     */
    private static int[] boundHeights = new int[4];
    private static int[] startRows = new int[4];
    private static int[] endRows = new int[4];
    private static int[] rowDeltas = new int[4];
    private static int[] clampedRows = new int[4];
    /**
     * Per-part data for up to three wall parts (upper, middle, lower), filled by drawPolygon and
     * completed by rasterizeWall with texture bytes, width, log2 height, wrap mask and palette.
     */
    private static int[] polyOffsets = new int[3];
    private static int[] polyTextureIds = new int[3];
    private static byte[][] polyTextures = new byte[3][];
    private static int[] polyWidths = new int[3];
    private static int[] polyHeights = new int[3];
    private static int[] polyMasks = new int[3];
    private static int[] polyPalettes = new int[3];
    /**
     * 0 during the main pass and 1 after flushPass; it decides which parts drawPolygon keeps and
     * whether rasterizeWall narrows spans.
     */
    private static int passMode;
    public static boolean pendingRedraw;
    /**
     * Set by renderCell for kind 10 sectors with a flagged bottom texture, so every wall of that
     * cell is also queued to SpriteDraw.
     */
    private static boolean overlayActive;
    private static int[] shadeTable;
    /**
     * ColorTable handles kept for release, which resets both to -1.
     */
    private static int rootHandle;
    public static int paletteHandle;

    public static final void init(int viewX, int viewY) {
        Viewport.init(viewX, viewY);
        SpanBuffer.init();
        SpriteDraw.init();
        ScanlineCache.init();
        Palette.init();
        Palette.setBase(rootHandle = ColorTable.add(new int[]{0}));
        int[] palette;
        ArrayUtil.fillInts(palette = new int[128], -65536);
        paletteHandle = ColorTable.add(palette);
        FrameBuffer.allocatePixels();
        // shadeTable must exist before buildShadeTable writes into it; with offset 262144 (16 <<
        // 14) entries 0 to 16 all keep the flat value.
        shadeTable = new int[512];
        buildShadeTable(262144, 167);
    }

    /**
     * Each of the 512 entries stands for position idx << 14. At or below offset the squared term
     * is zero, so the entry is the reciprocal of 65536; beyond it amplitude times the squared
     * excess is added to 65536 first, with the sum kept at least 4. Entries are clamped to
     * 0..65536 and shifted right by 8, so shadeLookup multiplies by at most 256.
     */
    public static final void buildShadeTable(int offset, int amplitude) {
        for (int idx = 0; idx < 512; idx++) {
            shadeTable[idx] = FixedMath.reciprocal(MathUtil.max(4, 65536 + FixedMath.mul(amplitude, FixedMath.sqr(MathUtil.max((idx << 14) - offset, 0)))));
            shadeTable[idx] = MathUtil.clamp(shadeTable[idx], 0, 65536) >> 8;
        }
    }

    /**
     * Frees the pixel buffer, both ColorTable handles, the palette and the span and sprite state.
     */
    public static final void release() {
        FrameBuffer.releasePixels();
        ColorTable.remove(rootHandle);
        rootHandle = -1;
        ColorTable.remove(paletteHandle);
        paletteHandle = -1;
        Palette.release();
        SpanBuffer.release();
        SpriteDraw.release();
    }

    /**
     * Starts a frame in pass 0, so drawPolygon defers flagged parts, with palette, span and sprite
     * state cleared and the span buffer opened for the first cell.
     */
    public static final void renderFrame(Graphics graphics) {
        Palette.reset();
        Palette.setAlternate(false);
        passMode = 0;
        SpanBuffer.reset();
        SpanBuffer.beginCell();
        SpriteDraw.reset();
    }

    /**
     * passMode 1 makes drawPolygon keep only flagged parts and leaves spans unchanged while
     * SpriteDraw.drawAll draws its queue; ScanlineCache is reset on both sides so first-pass marks
     * do not carry over.
     */
    public static final void flushPass() {
        ScanlineCache.resetAll();
        passMode = 1;
        SpriteDraw.drawAll();
        ScanlineCache.resetAll();
    }

    /** Shade-table lookup helper. */
    static int shadeLookup(int position, int brightness) {
        // Bits 14 to 22 of position pick the entry, so larger positions wrap; the result is that
        // entry (0..256) times brightness >> 8.
        return shadeTable[position >> 14 & 0x1ff] * (brightness >> 8);
    }

    private static final int lerp(int from, int to, int t) {
        return FixedMath.lerp(from, to, t);
    }

    /** Draws the wall columns between two projected screen columns, clipped to the open spans. */
    private static final void rasterizeWall(int cell, int polyIndex, int colStart, int leftScale, int colEnd, int rightScale, int leftSeed, int rightSeed, int shade, int count, int[] heights, int[] textureIds, int[] offsets, int fillId, int texId) {
        // leftScale and rightScale are reciprocal depths, which vary linearly across the screen;
        // texture seeds are multiplied by them here and divided back per column, giving
        // perspective-correct u.
        int eyeHeight = Viewport.position[1];
        int[] edgeXs = startRows;
        int[] deltas = rowDeltas;
        int[] shades = clampedRows;
        int idx = count + 1;
        while (--idx >= 0) {
            // Row of boundary idx at each end, in 8.8 fixed point centred on row 104 (26624 = 104
            // << 8): the height relative to the eye, scaled by -125 and the reciprocal depth, plus
            // the horizon shift.
            edgeXs[idx] = (Viewport.horizon * -125 + FixedMath.mul(-125 * (heights[idx] - eyeHeight), leftScale) >> 8) + 26624;
            endRows[idx] = (Viewport.horizon * -125 + FixedMath.mul(-125 * (heights[idx] - eyeHeight), rightScale) >> 8) + 26624;
        }
        int uLeft = leftSeed * leftScale;
        int uRight = rightSeed * rightScale;
        int clippedStart;
        // Clips the start to the open column range. frac is the share skipped, scaled by 65536:
        // colStart 10, colEnd 50, clippedStart 20 gives (10 << 16) / 40 = 16384.
        if ((clippedStart = SpanBuffer.clipStart(colStart, colEnd)) != colStart) {
            int frac = (clippedStart - colStart << 16) / (colEnd - colStart);
            idx = count + 1;
            while (--idx >= 0) {
                edgeXs[idx] = lerp(edgeXs[idx], endRows[idx], frac);
            }
            uLeft = lerp(uLeft, uRight, frac);
            leftScale = lerp(leftScale, rightScale, frac);
            colStart = clippedStart;
        }
        if (colStart < colEnd) {
            int clippedEnd;
            // Same clip on the right: frac is the share cut off that end, and the right values are
            // interpolated back toward the left ones.
            if ((clippedEnd = SpanBuffer.clipEnd(colStart, colEnd)) != colEnd) {
                int frac = (colEnd - clippedEnd << 16) / (colEnd - colStart);
                idx = count + 1;
                while (--idx >= 0) {
                    endRows[idx] = lerp(endRows[idx], edgeXs[idx], frac);
                }
                uRight = lerp(uRight, uLeft, frac);
                rightScale = lerp(rightScale, leftScale, frac);
                colEnd = clippedEnd;
            }
            // rows counts the columns still to draw; every row, u and scale value then advances by
            // one delta per column.
            if (colEnd >= colStart) {
                int rows = colEnd - colStart;
                idx = count + 1;
                while (--idx >= 0) {
                    deltas[idx] = (endRows[idx] - edgeXs[idx]) / rows;
                }
                int uStep = (uRight - uLeft) / rows;
                int scaleStep = (rightScale - leftScale) / rows;
                // Loads texture data for each textured part and rebases its vertical offset by the
                // eye height and the texture's own v offset.
                int vi = count;
                while (--vi >= 0) {
                    if (textureIds[vi] != -1) {
                        int tileSlot = TileData.getSprite(textureIds[vi]);
                        polyTextures[vi] = SpriteTable.getData(tileSlot);
                        polyWidths[vi] = SpriteTable.getWidth(tileSlot);
                        polyHeights[vi] = MathUtil.log2(SpriteTable.getHeight(tileSlot));
                        // The integer part of u is masked to width - 1, which wraps u when the
                        // width is a power of two; the 16-bit fraction is kept.
                        polyMasks[vi] = (polyWidths[vi] - 1 << 16) | 65535;
                        polyPalettes[vi] = TileData.getPaletteId(textureIds[vi]);
                        offsets[vi] += -16 * eyeHeight - TileData.getOffsetV(textureIds[vi]);
                    }
                }
                int firstOpen;
                // firstOpen is the first untextured part (or count), and lastOpen is one past
                // the last untextured part (or 0). The gap between their boundaries stays open
                // through this wall.
                for(firstOpen = 0; firstOpen < count && textureIds[firstOpen] != -1; ++firstOpen){ }
                int lastOpen;
                for(lastOpen = count; lastOpen > 0 && textureIds[lastOpen - 1] != -1; --lastOpen){ }
                // Current level's open top row, open bottom row and the reciprocal depth last
                // recorded for each column.
                short[] spanMin = SpanBuffer.spanTop[SpanBuffer.level];
                short[] spanMax = SpanBuffer.spanBottom[SpanBuffer.level];
                int[] spanDepth = SpanBuffer.spanDepth[SpanBuffer.level];
                while (--rows >= 0) {
                    short spanLo = spanMin[colStart];
                    short spanHi = spanMax[colStart];
                    int j = count + 1;
                    while (--j >= 0) {
                        // Boundary rows are clamped to the column's open span, so parts outside it
                        // get zero height and are skipped below.
                        shades[j] = MathUtil.clamp(edgeXs[j] >> 8, spanLo, spanHi);
                        edgeXs[j] += deltas[j];
                    }
                    // Rows from the open top down to the wall's top boundary are marked for region
                    // 0, the top texture.
                    if (fillId != -1 && shades[0] > spanLo) {
                        ScanlineCache.markSpans(0, colStart, spanLo, shades[0]);
                    }
                    // Dividing the interpolated u times reciprocal depth by this column's
                    // reciprocal depth recovers u.
                    int invScale = FixedMath.reciprocal(leftScale);
                    int ip = count;
                    while (--ip >= 0) {
                        if (textureIds[ip] != -1 && shades[ip + 1] > shades[ip]) {
                            byte flagsByte = TileData.flags[textureIds[ip]];
                            // Pixel address of the part's first row: span columns and rows are
                            // half resolution, so both are doubled (704 = 2 * 352).
                            int bufPos = (colStart << 1) + shades[ip] * 704;
                            int texCoord = (FixedMath.mul(uLeft, invScale) - TileData.getOffsetU(textureIds[ip])) & polyMasks[ip];
                            // v step per pixel row from the reciprocal depth and the same 125
                            // factor; texBase carries the part's v offset to its first drawn row,
                            // measured from the horizon row.
                            int texStep = -16 * invScale / -125;
                            int texBase = offsets[ip] + texStep * (shades[ip] - 104 - (Viewport.horizon * -125 >> 16));
                            // The palette is darkened by depth through the shade table.
                            int[] palette = Palette.getShaded(polyPalettes[ip], shadeLookup(invScale, shade));
                            // With texture flag bits 0 and 1 clear the column is drawn opaque,
                            // otherwise through the masked drawer.
                            if ((flagsByte & 3) == 0) {
                                Rasterizer.drawOpaqueColumn(bufPos, texBase, texStep, shades[ip + 1] - shades[ip], polyTextures[ip], palette, polyHeights[ip], texCoord);
                            } else {
                                Rasterizer.drawMaskedColumn(bufPos, texBase, texStep, shades[ip + 1] - shades[ip], polyTextures[ip], palette, polyHeights[ip], texCoord);
                            }
                        }
                    }
                    // Rows from the wall's bottom boundary down to the open bottom are marked for
                    // region 1, the bottom texture.
                    if (texId != -1 && spanHi > shades[count]) {
                        ScanlineCache.markSpans(1, colStart, shades[count], spanHi);
                    }
                    // Only pass 0 narrows spans and records depth, so the second pass leaves the
                    // open spans as the first pass left them.
                    if (passMode == 0) {
                        // If every part is textured, firstOpen is count and lastOpen is 0. The
                        // top bound then moves down to the lowest boundary and the bottom bound up
                        // to the highest, closing the column.
                        spanMin[colStart] = MathUtil.max(spanMin[colStart], (short) shades[firstOpen]);
                        spanMax[colStart] = MathUtil.min(spanMax[colStart], (short) shades[lastOpen]);
                        spanDepth[colStart] = invScale;
                    }
                    uLeft += uStep;
                    leftScale += scaleStep;
                    ++colStart;
                }
            }
        }
    }

    /** Renders one map cell. Returns true once no screen columns remain open. */
    public static final boolean renderCell(int cell) {
        // Per-cell flags, cleared before any wall of this cell is drawn.
        pendingRedraw = false;
        overlayActive = false;
        SpanBuffer.beginCell();
        int tile;
        // Sector heights are shifted left by 12 to match the units of wall boundary heights.
        int shade = ColorTable2.getLight(tile = TileQuery.sectorOf(cell));
        int spanTop = ColorTable2.topHeights[tile] << 12;
        int spanBottom = ColorTable2.bottomHeights[tile] << 12;
        byte fillId = ColorTable2.topTextures[tile];
        byte texId = ColorTable2.bottomTextures[tile];
        boolean special = ColorTable2.kinds[tile] == 10;
        boolean flagged = (TileData.flags[texId] & 3) != 0;
        // The cell's actors are drawn before its walls, and kind 3 sectors use the alternate
        // palette.
        EntityIndex.drawCell(cell);
        Palette.setAlternate(ColorTable2.kinds[tile] == 3);
        // While this cell's walls are drawn the bottom is lowered by 32 and takes the top texture,
        // and the region 1 bound drops by the same amount (131072 = 32 << 12); both sector fields
        // are restored afterwards.
        if (special && flagged) {
            pendingRedraw = false;
            byte savedTex = ColorTable2.bottomTextures[tile];
            ColorTable2.bottomHeights[tile] -= 32;
            ColorTable2.bottomTextures[tile] = fillId;
            overlayActive = true;
            ScanlineCache.updateBounds(0, spanTop, fillId, shade);
            ScanlineCache.updateBounds(1, spanBottom - 131072, fillId, shade);
            // A cell's edges are consecutive, edgeCount of them from firstEdge.
            int polyIdx = TileQuery.firstEdge[cell];
            int polyCount = TileQuery.edgeCount[cell];
            while (--polyCount >= 0) {
                drawPolygon(cell, polyIdx);
                ++polyIdx;
            }
            ColorTable2.bottomTextures[tile] = savedTex;
            ColorTable2.bottomHeights[tile] += 32;
        } else {
            ScanlineCache.updateBounds(0, spanTop, fillId, shade);
            ScanlineCache.updateBounds(1, spanBottom, texId, shade);
            int polyIdx = TileQuery.firstEdge[cell];
            int polyCount = TileQuery.edgeCount[cell];
            while (--polyCount >= 0) {
                drawPolygon(cell, polyIdx);
                ++polyIdx;
            }
        }
        // Span changes are committed with finishCell only while pendingRedraw is still false.
        if (!pendingRedraw) {
            SpanBuffer.finishCell();
        }
        if (SpanBuffer.boundsChanged()) {
            ClipView.setupView(SpanBuffer.columnStart[SpanBuffer.level], SpanBuffer.columnEnd[SpanBuffer.level]);
        }
        // True once the open column range is empty, so nothing further can show on this level.
        if (SpanBuffer.columnStart[SpanBuffer.level] >= SpanBuffer.columnEnd[SpanBuffer.level]) {
            return true;
        }
        return false;
    }

    /** Renders one wall edge of a cell. */
    public static final void drawPolygon(int cell, int polyIndex) {
        short objIdx;
        // Edges with no wall entry draw nothing.
        if ((objIdx = Blockers.walls[polyIndex]) == -1) {
            return;
        }
        // Vertex indices are doubled because shortData stores x and y interleaved.
        int vIdx0 = Blockers.vertexIndices[polyIndex << 1] << 1;
        int vIdx1 = Blockers.vertexIndices[(polyIndex << 1) + 1] << 1;
        short x0 = ShortTable.shortData[vIdx0];
        short y0 = ShortTable.shortData[vIdx0 + 1];
        short x1 = ShortTable.shortData[vIdx1];
        short y1 = ShortTable.shortData[vIdx1 + 1];
        if (Viewport.isOutsideView(x0, y0, x1, y1)) {
            return;
        }
        byte side = Blockers.sides[polyIndex];
        short linkedObj = objIdx == -1 ? (short) -1 : ObjectTable.sideSectors[(objIdx << 1) + side];
        // Depth and screen x come from the view transform: x and y weighted by two entries,
        // shifted right by 4, plus a translation entry.
        int depth0 = (x0 * Viewport.transform[2] + y0 * Viewport.transform[8] >> 4) + Viewport.transform[11];
        int depth1 = (x1 * Viewport.transform[2] + y1 * Viewport.transform[8] >> 4) + Viewport.transform[11];
        // Near plane at depth 8192: edges with both ends nearer are dropped, and a nearer end is
        // moved along the edge to depth 8192, e.g. depths 4096 and 12288 cut it half way, with x
        // and texture seed moved by the same fraction.
        if (depth0 >= 8192 || depth1 >= 8192) {
            int screenX0 = (x0 * Viewport.transform[0] + y0 * Viewport.transform[6] >> 4) + Viewport.transform[9];
            int screenX1 = (x1 * Viewport.transform[0] + y1 * Viewport.transform[6] >> 4) + Viewport.transform[9];
            int baseZ0;
            // baseZ0 and baseZ1 become the texture coordinate seeds at the two ends, with baseZ1
            // being baseZ0 plus Blockers.lengths.
            int baseZ1 = (baseZ0 = linkedObj == -1 ? 0 : Blockers.baseOffsets[polyIndex] + Sectors.xOffsets[linkedObj]) + Blockers.lengths[polyIndex];
            if (depth0 < 8192) {
                int clipFrac = FixedMath.div(8192 - depth0, depth1 - depth0);
                screenX0 = lerp(screenX0, screenX1, clipFrac);
                baseZ0 = lerp(baseZ0, baseZ1, clipFrac);
                depth0 = 8192;
            }
            if (depth1 < 8192) {
                int clipFrac = FixedMath.div(8192 - depth1, depth0 - depth1);
                screenX1 = lerp(screenX1, screenX0, clipFrac);
                baseZ1 = lerp(baseZ1, baseZ0, clipFrac);
                depth1 = 8192;
            }
            // Projection: x times 125 over depth, centred on column 88.
            int invDepth0 = FixedMath.reciprocal(depth0);
            int sy0;
            // Edges starting at or right of the open range, ending at or left of it, or projecting
            // in reversed or equal order are skipped, so a wall shows only from the side where its
            // first vertex projects left of its second.
            if ((sy0 = (FixedMath.mul(screenX0 * 125, invDepth0) >> 16) + 88) >= SpanBuffer.columnEnd[SpanBuffer.level]) {
                return;
            }
            int invDepth1 = FixedMath.reciprocal(depth1);
            int sy1;
            if ((sy1 = (FixedMath.mul(screenX1 * 125, invDepth1) >> 16) + 88) <= SpanBuffer.columnStart[SpanBuffer.level] || sy0 >= sy1) {
                return;
            }
            int srcTile;
            int shade = ColorTable2.getLight(srcTile = objIdx == -1 ? TileQuery.sectorOf(cell) : Sectors.tiles[linkedObj]);
            int topBase = ColorTable2.topHeights[srcTile] << 12;
            int bottomBase = ColorTable2.bottomHeights[srcTile] << 12;
            byte fillA = ColorTable2.topTextures[srcTile];
            byte texA = ColorTable2.bottomTextures[srcTile];
            short altObj;
            // When the opposite side has no sector, this side's sector stands in, so both heights
            // match and only one middle part from top to bottom is built.
            if ((altObj = objIdx == -1 ? (short) -1 : ObjectTable.sideSectors[(objIdx << 1) + 1 - side]) == -1) {
                altObj = linkedObj;
            }
            int altTile = altObj == -1 ? srcTile : Sectors.tiles[altObj];
            int altTop = ColorTable2.topHeights[altTile] << 12;
            int altBottom = ColorTable2.bottomHeights[altTile] << 12;
            int edgeCount = 0;
            // boundHeights holds part boundary heights from top to bottom. Part i lies between
            // entries i and i + 1, so edgeCount parts use edgeCount + 1 entries.
            boundHeights[0] = topBase;
            // Upper part when the opposite top is lower, e.g. tops 10 and 8 with bottoms 0 and 2
            // give parts 10-8, 8-2 and 2-0, so boundHeights is 10, 8, 2, 0 and edgeCount is 3.
            if (altTop < topBase) {
                int texEdge;
                // With texture flag bit 2 and edge flag 4096 the following texture id is used
                // instead.
                if ((texEdge = Sectors.upperTextures[linkedObj]) != -1 && (TileData.flags[texEdge] & 4) != 0 && (ObjectTable.flags[objIdx] & 4096) != 0) {
                    texEdge++;
                }
                // Edge flag 8 anchors the upper texture at this top instead of the opposite top;
                // the offset holds the edge's texture offset in the high half plus the anchor
                // height times 16.
                int anchor = (ObjectTable.flags[objIdx] & 8) != 0 ? topBase : altTop;
                polyOffsets[0] = (Sectors.textureOffsets[linkedObj] << 16) + anchor * 16;
                polyTextureIds[0] = texEdge;
                edgeCount++;
                boundHeights[1] = MathUtil.max(altTop, bottomBase);
            }
            int borderMax;
            if ((borderMax = MathUtil.max(bottomBase, altBottom)) < altTop) {
                if (linkedObj != -1) {
                    int texEdge;
                    if ((texEdge = Sectors.middleTextures[linkedObj]) != -1 && (TileData.flags[texEdge] & 4) != 0 && (ObjectTable.flags[objIdx] & 4096) != 0) {
                        texEdge++;
                    }
                    // Edge flag 16 anchors the middle texture at this bottom instead of this top.
                    int anchor = (ObjectTable.flags[objIdx] & 16) != 0 ? bottomBase : topBase;
                    polyOffsets[edgeCount] = (Sectors.textureOffsets[linkedObj] << 16) + anchor * 16;
                    polyTextureIds[edgeCount] = texEdge;
                } else {
                    polyOffsets[edgeCount] = 0;
                    polyTextureIds[edgeCount] = -1;
                }
                edgeCount++;
                boundHeights[edgeCount] = borderMax;
            }
            if (bottomBase < altBottom) {
                int texEdge;
                if ((texEdge = Sectors.lowerTextures[linkedObj]) != -1 && (TileData.flags[texEdge] & 4) != 0 && (ObjectTable.flags[objIdx] & 4096) != 0) {
                    texEdge++;
                }
                // Edge flag 16 anchors the lower texture at this top instead of the opposite
                // bottom.
                int anchor = (ObjectTable.flags[objIdx] & 16) != 0 ? topBase : altBottom;
                polyOffsets[edgeCount] = (Sectors.textureOffsets[linkedObj] << 16) + anchor * 16;
                polyTextureIds[edgeCount] = texEdge;
                edgeCount++;
                boundHeights[edgeCount] = bottomBase;
            }
            boolean drawn = false;
            byte texFlags = TileData.flags[texA];
            // Pass 0 leaves a flagged bottom texture and flagged parts undrawn (set to -1, which
            // also keeps their rows open) and queues the wall once to SpriteDraw; pass 1 keeps
            // only those flagged items and drops the top fill.
            if (passMode == 0) {
                if ((texFlags & 3) != 0) {
                    texA = -1;
                }
                if (overlayActive || (texFlags & 3) != 0) {
                    SpriteDraw.addWall(cell, polyIndex);
                    drawn = true;
                }
            } else if ((texFlags & 3) == 0) {
                texA = -1;
            } else {
                ScanlineCache.updateBounds(1, bottomBase, texA, shade);
            }
            if (passMode == 1) {
                fillA = -1;
            }
            int ei = edgeCount;
            while (--ei >= 0) {
                if (polyTextureIds[ei] != -1) {
                    byte edgeFlags = TileData.flags[polyTextureIds[ei]];
                    if (passMode == 0) {
                        if ((edgeFlags & 3) != 0) {
                            if (!drawn) {
                                SpriteDraw.addWall(cell, polyIndex);
                                drawn = true;
                            }
                            polyTextureIds[ei] = -1;
                        }
                    } else if ((edgeFlags & 3) == 0) {
                        polyTextureIds[ei] = -1;
                    }
                }
            }
            rasterizeWall(cell, polyIndex, sy0, invDepth0, sy1, invDepth1, baseZ0, baseZ1, shade, edgeCount, boundHeights, polyTextureIds, polyOffsets, fillA, texA);
        }
    }

    /** Draws a scaled texture rectangle, clipped against the open spans. */
    public static final void drawTexturedQuad(int x0, int y0, int x1, int y1, int depth, int u0, int v0, int u1, int v1, int tileId, int[] palette) {
        // Full-resolution coordinates are clamped to the 352 by 416 buffer; an empty clamped range
        // draws nothing.
        int[] pixels = FrameBuffer.pixels;
        int left = MathUtil.clamp(x0, 0, 352);
        int right;
        if ((right = MathUtil.clamp(x1, 0, 352)) == left) {
            return;
        }
        int top = MathUtil.clamp(y0, 0, 416);
        int bottom;
        if ((bottom = MathUtil.clamp(y1, 0, 416)) == top) {
            return;
        }
        // u and v at the clamped edges by linear interpolation, e.g. x0 -10, x1 30, u0 0, u1 40
        // gives uAtLeft 10 at column 0.
        int uAtLeft = u1 - (x1 - left) * (u1 - u0) / (x1 - x0);
        int vAtTop = v1 - (y1 - top) * (v1 - v0) / (y1 - y0);
        int uAtRight = u0 + (right - x0) * (u1 - u0) / (x1 - x0);
        int vAtBottom = v0 + (bottom - y0) * (v1 - v0) / (y1 - y0);
        int texW = SpriteTable.getWidth(tileId);
        int texH = SpriteTable.getHeight(tileId);
        int uScaledLeft = uAtLeft * (texW - 1);
        int uScaledRight = uAtRight * (texW - 1);
        int vScaledTop = vAtTop * (texH - 1);
        int vScaledBottom = vAtBottom * (texH - 1);
        int stepU = (uScaledRight - uScaledLeft) / (right - left);
        int stepV = (vScaledBottom - vScaledTop) / (bottom - top);
        byte[] texData = SpriteTable.getData(tileId);
        short[] spanMin = SpanBuffer.spanTop[SpanBuffer.level];
        short[] spanMax = SpanBuffer.spanBottom[SpanBuffer.level];
        short[] prevSpanMin = SpanBuffer.spanTop[MathUtil.max(SpanBuffer.level - 1, 0)];
        short[] prevSpanMax = SpanBuffer.spanBottom[MathUtil.max(SpanBuffer.level - 1, 0)];
        int[] spanDepth = SpanBuffer.spanDepth[SpanBuffer.level];
        int uPos = uScaledLeft;
        int dstX = left;
        int colCount = right - left;
        int srcX = left;
        while (--colCount >= 0) {
            // Texels are stored column by column, texH bytes each; the index keeps a 16-bit
            // fraction so stepV can advance it per row.
            int texIdx = ((vScaledTop >> 16) + (uPos >> 16) * texH) << 16;
            // Span buffers are half resolution, so the column is halved and the span rows doubled.
            int spanIdx = srcX / 2;
            int spanTop;
            int spanBottom;
            // When depth is at least the value stored for the column, the current level's span
            // clips it; otherwise the previous level's does, level 0 using its own.
            if (depth >= spanDepth[spanIdx]) {
                spanTop = 2 * spanMin[spanIdx];
                spanBottom = 2 * spanMax[spanIdx];
            } else {
                spanTop = 2 * prevSpanMin[spanIdx];
                spanBottom = 2 * prevSpanMax[spanIdx];
            }
            int rowStart = top;
            int rowEnd = bottom;
            // Skipped rows advance the texture index; when the span leaves no rows the count is
            // not positive and nothing is drawn.
            if (rowStart < spanTop) {
                texIdx += stepV * (spanTop - rowStart);
                rowStart = spanTop;
            }
            if (rowEnd > spanBottom) {
                rowEnd = spanBottom;
            }
            int pos = dstX + rowStart * 352;
            int rows = rowEnd - rowStart;
            while (--rows >= 0) {
                byte texel;
                // Texel 0 is transparent.
                if ((texel = texData[texIdx >> 16]) != 0) {
                    pixels[pos] = palette[texel];
                }
                pos += 352;
                texIdx += stepV;
            }
            ++dstX;
            uPos += stepU;
            ++srcX;
        }
    }

    /** Draws the four corner brackets of a box outline. */
    public static final void drawOutlinedBox(int x0, int y0, int x1, int y1, int color) {
        int left = MathUtil.clamp(x0, 0, 352);
        int right;
        if ((right = MathUtil.clamp(x1, 0, 352)) == left) {
            return;
        }
        int top = MathUtil.clamp(y0, 0, 416);
        int bottom;
        if ((bottom = MathUtil.clamp(y1, 0, 416)) == top) {
            return;
        }
        // Each bracket arm is a quarter of the shorter side, e.g. a 40 by 20 box gives arms of 5.
        int border = MathUtil.min(right - left, bottom - top) / 4;
        drawHorizontalLine(left, left + border, top, color);
        drawHorizontalLine(left, left + border, bottom, color);
        drawHorizontalLine(right - border, right, top, color);
        drawHorizontalLine(right - border, right, bottom, color);
        // Vertical arms start and end one row inside so corner pixels are not written twice; arms
        // on x 352 or y 416 after clamping are dropped by the line helpers.
        drawVerticalLine(left, top + 1, top + border, color);
        drawVerticalLine(right, top + 1, top + border, color);
        drawVerticalLine(left, bottom - border, bottom - 1, color);
        drawVerticalLine(right, bottom - border, bottom - 1, color);
    }

    /** Draw a vertical line. */
    public static final void drawVerticalLine(int x, int y0, int y1, int color) {
        if (x < 0 || x >= 352) {
            return;
        }
        int[] pixels = FrameBuffer.pixels;
        // Both ends are inclusive after clamping to rows 0..415; y1 above y0 draws nothing.
        int top = MathUtil.clamp(y0, 0, 415);
        int bottom = MathUtil.clamp(y1, 0, 415);
        int pos = x + top * 352;
        int count = bottom - top + 1;
        while (--count >= 0) {
            pixels[pos] = color;
            pos += 352;
        }
    }

    /** Draw a horizontal line. */
    public static final void drawHorizontalLine(int x0, int x1, int y, int color) {
        if (y < 0 || y >= 416) {
            return;
        }
        int[] pixels = FrameBuffer.pixels;
        // Both ends are inclusive after clamping to columns 0..351; x1 left of x0 draws nothing.
        int left = MathUtil.clamp(x0, 0, 351);
        int right = MathUtil.clamp(x1, 0, 351);
        int pos = left + y * 352;
        int count = right - left + 1;
        while (--count >= 0) {
            pixels[pos] = color;
            ++pos;
        }
    }
}
