/*
 * Loads up to five terrain tile sets into slots and draws them into the Rasterizer column by
 * column. load reads a header, per-row offsets, per-cell offset tables, span bytes and a
 * 256-colour palette registered with ColorTable, and ensureLoaded maps a resource id to a slot and
 * loads it on first use. render rotates the grid by an angle driven by GameState.ticks, projects
 * each cell to a screen column, clips it against SpanBuffer bounds and plots each coloured span.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class TerrainTiles
{
    /**
     * Holds three fields per slot at a stride of 5: rows at slot, columns at slot + 5, and layers
     * at slot + 10.
     */
    private static final int header[] = new int[15];

    private static int offsets[][] = new int[5][];

    private static short weights[][] = new short[5][];

    private static byte indices[][] = new byte[5][];

    private static final int paletteIds[] = new int[5];

    public static final void load(int slot, InputStream stream)
        throws IOException
    {
        DataInputStream in = new DataInputStream(stream);
        int size = MathUtil.readInt32(in);
        int rows = MathUtil.readInt32(in);
        int cols = MathUtil.readInt32(in);
        int layers = MathUtil.readInt32(in);
        header[slot + 0] = rows;
        header[slot + 5] = cols;
        header[slot + 10] = layers;
        MathUtil.readInt32(in);
        MathUtil.readInt32(in);
        MathUtil.readInt32(in);
        offsets[slot] = new int[rows + 1];
        for(int idx = 0; idx < offsets[slot].length; idx++)
            offsets[slot][idx] = MathUtil.readInt32(in);

        // Each row has cols + 1 entries, so cell c runs from entry c to entry c + 1.
        weights[slot] = new short[rows * (cols + 1)];
        for(int idx = 0; idx < weights[slot].length; idx++)
            weights[slot][idx] = MathUtil.readInt16(in);

        // Offsets are stored relative to the file start; make them relative to the cell data.
        int headerSize = (rows + 1 << 2) + (rows * (cols + 1) << 1);
        for(int idx = 0; idx < offsets[slot].length; idx++)
            offsets[slot][idx] -= headerSize;

        // Subtracting the six header ints after size (24 bytes) and headerSize from size leaves
        // the span bytes.
        indices[slot] = new byte[(size - 24) - headerSize];
        in.readFully(indices[slot]);
        int palette[] = new int[256];
        for(int idx = 0; idx < 256; idx++)
            palette[idx] = ColorUtil.packArgb(255, in.readUnsignedByte() << 2, in.readUnsignedByte() << 2, in.readUnsignedByte() << 2);

        paletteIds[slot] = ColorTable.add(palette);
    }

    private static final void loadFromResource(int slot, int resourceId)
    {
        try
        {
            // Any failure sets indices to null, so a later ensureLoaded tries again.
            InputStream stream = ResourceLoader.openResource(resourceId);
            load(slot, stream);
            stream.close();
        }
        catch(Exception exception) { indices[slot] = null; }
    }

    public static final int getPaletteId(int index)
    {
        return paletteIds[index];
    }

    // Resource ids of tile sets start at 27.
    public static final int ensureLoaded(int id)
    {
        // Ids 27 to 31 map to slots 0 to 4.
        id -= 27;
        if(indices[id] == null)
            loadFromResource(id, id + 27);
        return id;
    }

    public static final int getRows(int index)
    {
        return header[index + 0];
    }

    public static final int getCols(int index)
    {
        return header[index + 5];
    }

    public static final void render(int index, int[] camPos, int shadingOffset)
    {
        int[] rowOffsets = offsets[index];
        short[] cellWeights = weights[index];
        byte[] cellData = indices[index];
        int rowCount = header[index + 0];
        int colCount = header[index + 5];
        int layerCount = header[index + 10];
        // The angle rises linearly across each 3000 ticks; tick 1500 gives 11796480.
        int animAngle = (int)(GameState.ticks % 3000 * 23592960L / 3000L);
        int sinA = FixedMath.mul(4096, FixedMath.sin(animAngle));
        int cosA = FixedMath.mul(4096, FixedMath.cos(animAngle));
        // The signs of sin and cos decide whether rows and columns are walked forward or in
        // reverse.
        int rowStep = sinA > 0 ? -1 : 1;
        int colStep = cosA > 0 ? 1 : -1;
        short[] topWeights = SpanBuffer.spanTop[SpanBuffer.level];
        short[] topOffsets = SpanBuffer.spanBottom[SpanBuffer.level];
        short[] botWeights = SpanBuffer.spanTop[MathUtil.max(SpanBuffer.level - 1, 0)];
        short[] botOffsets = SpanBuffer.spanBottom[MathUtil.max(SpanBuffer.level - 1, 0)];
        int[] layerOffsets = SpanBuffer.spanDepth[SpanBuffer.level];
        for(int row = 0; row < rowCount; row++)
        {
            int rowIdx = rowStep > 0 ? row : rowCount - row - 1;
            for(int col = 0; col < colCount; col++)
            {
                int colIdx = colStep > 0 ? col : colCount - col - 1;
                int dataPos = rowOffsets[rowIdx] + cellWeights[rowIdx * (colCount + 1) + colIdx];
                int dataEnd = rowOffsets[rowIdx] + cellWeights[rowIdx * (colCount + 1) + colIdx + 1];
                if(dataEnd < dataPos)
                    continue;
                // Cell positions are centred on the middle of the grid, rotated by sinA and cosA,
                // then offset by the camera.
                int relX = camPos[0] + (rowIdx - rowCount / 2) * cosA + (colIdx - colCount / 2) * sinA;
                int relZ = camPos[2] + (rowIdx - rowCount / 2) * sinA - (colIdx - colCount / 2) * cosA;
                int colWidth = FixedMath.div(relX * 125, relZ) >> 16;
                // The projected column is 88 plus relX * 125 / relZ, and columns outside 0 to 175
                // are skipped.
                int screenCol = colWidth + 88;
                if(screenCol < 0 || screenCol >= 176)
                    continue;
                colWidth = 1 + (FixedMath.div(512000, relZ) >> 16);
                // The width is clipped at the right edge; screenCol 170 with width 10 becomes 6.
                if(screenCol + colWidth >= 176)
                    colWidth = 176 - screenCol;
                short topBound, botBound;
                // Cells at or beyond the stored depth use the current level's bounds, and nearer
                // cells use those of the level below, which is level 0 when already at level 0.
                if(relZ >= layerOffsets[screenCol])
                {
                    topBound = topWeights[screenCol];
                    botBound = topOffsets[screenCol];
                } else
                {
                    topBound = botWeights[screenCol];
                    botBound = botOffsets[screenCol];
                }
                int shadeRow = Renderer.shadeLookup(relZ, shadingOffset);
                int[] rowColors = Palette.getShaded(paletteIds[index], shadeRow);
                // Vertical step for each colour entry, using the same 512000 numerator as the
                // column width.
                int pixelStep = FixedMath.div(-125 * -4096, relZ);
                while(dataPos < dataEnd)
                {
                    // Each span is a gap byte, a count byte, one skipped byte, and then count
                    // palette indices.
                    int topGap = cellData[dataPos++] & 255;
                    int cellHeight = cellData[dataPos++] & 255;
                    dataPos++;
                    int accum = FixedMath.div((camPos[1] + (layerCount - 1 - topGap << 12)) * -125, relZ);
                    int y = accum + Viewport.horizon * -125 + 104 * 65536;
                    while(--cellHeight >= 0)
                    {
                        int nextY = y + pixelStep;
                        int syTop = (y >> 16);
                        int syBot = (nextY >> 16);
                        syTop = MathUtil.clamp(syTop, topBound, botBound);
                        syBot = MathUtil.clamp(syBot, topBound, botBound);
                        // Both ends are clamped into the column's bounds, and syBot becomes the
                        // length of the run.
                        syBot -= syTop;
                        // Offsets advance by 2 per column and 704 per row; for example, row 10,
                        // column 5 gives 7050.
                        int base = syTop * 704 + (screenCol << 1);
                        int color = rowColors[cellData[dataPos++] & 255];
                        int w = colWidth;
                        while(--w >= 0)
                        {
                            Rasterizer.plot(base, syBot, color);
                            base += 2;
                        }
                        y += pixelStep;
                    }
                }
            }
        }
    }
}
