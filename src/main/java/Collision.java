/**
 * Doors and lifts, which move a sector's ceiling (ops 2 to 4) or floor (ops 5 to 8) while
 * ColorTable2.blockers holds their mover, and the capture of a stunned body.
 */
abstract class Collision {
    /** Map units a second. */
    private static final int SPEED = 64;
    private static final int WAIT = 3000;
    private static int[] sectors = new int[8];
    /** 0 ceiling, 1 floor. */
    private static int[] parts = new int[8];
    private static int[] targets = new int[8];
    /** Height to go back to after the wait, or -32768 to stay. */
    private static int[] returns = new int[8];
    private static int[] waits = new int[8];
    /** Moved distance in 1/1000 map units, carried between frames. */
    private static int[] carry = new int[8];
    private static int count;

    /**
     * Door ops on a sector: 2 opens it and closes it again after a wait, 3 opens it, 4 closes it.
     * True when the door starts moving.
     */
    public static final boolean startDoor(int sector, int op) {
        if (sector == -1 || ColorTable2.blockers[sector] != -1) {
            return false;
        }
        int open = lowestNeighbour(sector, ColorTable2.topHeights) - 4;
        int closed = ColorTable2.bottomHeights[sector];
        if (op == 4) {
            return start(sector, 0, closed, -32768);
        }
        return start(sector, 0, open, op == 2 ? closed : -32768);
    }

    /**
     * Lift ops on a sector: 5 lowers it to the lowest floor beside it and raises it back after a
     * wait, 6 lowers it there, 7 raises it to the highest floor beside it, 8 raises it to the
     * lowest ceiling beside it. True when the lift starts moving.
     */
    public static final boolean startLift(int sector, int op) {
        if (sector == -1 || ColorTable2.blockers[sector] != -1) {
            return false;
        }
        int floor = ColorTable2.bottomHeights[sector];
        if (op == 5) {
            return start(sector, 1, lowestNeighbour(sector, ColorTable2.bottomHeights), floor);
        }
        if (op == 6) {
            return start(sector, 1, lowestNeighbour(sector, ColorTable2.bottomHeights), -32768);
        }
        if (op == 7) {
            return start(sector, 1, neighbour(sector, ColorTable2.bottomHeights, -1), -32768);
        }
        return start(sector, 1, lowestNeighbour(sector, ColorTable2.topHeights), -32768);
    }

    /** The hero walks into a stunned body and takes it over. */
    public static final void onCollision(Hero hero, Body body) {
        hero.pickUp(body);
    }

    static final int lowestNeighbour(int sector, short[] heights) {
        return neighbour(sector, heights, 1);
    }

    /**
     * Lowest (sign 1) or highest (sign -1) of heights over the sectors that share a line with
     * sector; its own height if none does.
     */
    private static final int neighbour(int sector, short[] heights, int sign) {
        int lowest = Integer.MAX_VALUE;
        for (int line = ObjectTable.attrs.length; --line >= 0; ) {
            int front = ObjectTable.sideSectors[line << 1];
            int back = ObjectTable.sideSectors[(line << 1) + 1];
            if (front != -1 && back != -1) {
                int a = Sectors.tiles[front];
                int b = Sectors.tiles[back];
                if (a == sector && b != sector) {
                    lowest = MathUtil.min(lowest, sign * heights[b]);
                } else if (b == sector && a != sector) {
                    lowest = MathUtil.min(lowest, sign * heights[a]);
                }
            }
        }
        return lowest == Integer.MAX_VALUE ? heights[sector] : sign * lowest;
    }

    private static final boolean start(int sector, int part, int target, int back) {
        if (count == sectors.length) {
            sectors = ArrayUtil.resizeInts(sectors, count << 1);
            parts = ArrayUtil.resizeInts(parts, count << 1);
            targets = ArrayUtil.resizeInts(targets, count << 1);
            returns = ArrayUtil.resizeInts(returns, count << 1);
            waits = ArrayUtil.resizeInts(waits, count << 1);
            carry = ArrayUtil.resizeInts(carry, count << 1);
        }
        sectors[count] = sector;
        parts[count] = part;
        targets[count] = target;
        returns[count] = back;
        waits[count] = 0;
        carry[count] = 0;
        ColorTable2.blockers[sector] = count++;
        return true;
    }

    /** Moves every mover on by the frame's time; a door closing on a body opens again. */
    public static final void update() {
        int delta = Clock.getDelta();
        for (int i = count; --i >= 0; ) {
            int sector = sectors[i];
            short[] heights = parts[i] == 0 ? ColorTable2.topHeights : ColorTable2.bottomHeights;
            if (waits[i] > 0) {
                waits[i] -= delta;
                continue;
            }
            int height = heights[sector];
            if (parts[i] == 0 && targets[i] < height && Clock.countBodiesIn(sector) > 0) {
                int back = targets[i];
                targets[i] = returns[i] == -32768 ? lowestNeighbour(sector, ColorTable2.topHeights) - 4 : returns[i];
                returns[i] = back;
            }
            carry[i] += SPEED * delta;
            int step = carry[i] / 1000;
            carry[i] %= 1000;
            if (height < targets[i]) {
                heights[sector] = (short) MathUtil.min(height + step, targets[i]);
            } else {
                heights[sector] = (short) MathUtil.max(height - step, targets[i]);
            }
            if (heights[sector] == targets[i]) {
                if (returns[i] != -32768) {
                    targets[i] = returns[i];
                    returns[i] = -32768;
                    waits[i] = WAIT;
                } else {
                    finish(i);
                }
            }
        }
    }

    private static final void finish(int i) {
        ColorTable2.blockers[sectors[i]] = -1;
        count--;
        if (i != count) {
            sectors[i] = sectors[count];
            parts[i] = parts[count];
            targets[i] = targets[count];
            returns[i] = returns[count];
            waits[i] = waits[count];
            carry[i] = carry[count];
            ColorTable2.blockers[sectors[i]] = i;
        }
    }

    /** Drops every mover, for a level that loads. */
    static final void clear() {
        count = 0;
    }
}
