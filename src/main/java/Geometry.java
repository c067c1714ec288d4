/**
 * Fixed-point 2D tests of a point against lines, segments and stored edges. signedDistance and
 * distanceToSegment produce the values that the isWithin methods compare with radius squared, and
 * the pair variants use the nearer of two points. orientation, the isAbove tests and isOnLeftSide
 * depend only on the sign of a dot or cross product.
 */
abstract class Geometry
{
    // Squared distance from a point to the infinite line through (lx, ly) and (rx, ry).
    public static final int signedDistance(int px, int py, int lx, int ly, int rx, int ry)
    {
        int lengthSq = MathUtilGeo.magnitude(rx - lx, ry - ly);
        // Evaluates mul(sqr(div(c, L)), L), which equals c squared divided by L, where c is the
        // cross product of the point offset with the line direction and L is lengthSq.
        return FixedMath.mul(FixedMath.sqr(FixedMath.div(FixedMath.mul(ly - py, rx - lx) - FixedMath.mul(lx - px, ry - ly), lengthSq)), lengthSq);
    }

    // Squared distance from a point to the segment from (lx, ly) to (rx, ry).
    public static final int distanceToSegment(int px, int py, int lx, int ly, int rx, int ry)
    {
        int a = rx - lx;
        int b = ry - ly;
        int nx = px - lx;
        int ny = py - ly;
        int l2 = MathUtilGeo.magnitude(a, b);
        int qVal = 0;
        // For a zero-length segment qVal stays 0, so the distance is measured to (lx, ly).
        if(l2 != 0)
        {
            int k = MathUtilGeo.dot(nx, ny, a, b);
            qVal = FixedMath.div(k, l2);
            // Clamping to 0 through 65536 keeps the nearest point on the segment: a point past
            // (rx, ry) gives qVal above 65536 and is measured to (rx, ry).
            qVal = MathUtil.clamp(qVal, 0, 65536);
        }
        a = lx + FixedMath.mul(qVal, a);
        b = ly + FixedMath.mul(qVal, b);
        a = px - a;
        b = py - b;
        return MathUtilGeo.magnitude(a, b);
    }

    public static final int orientation(int px, int py, int lx, int ly, int a, int b)
    {
        long l1 = (long)(px - lx) * a + (long)(py - ly) * b;
        // Returns 0 when the dot product is positive, 1 when it is negative, and 2 when it is
        // zero.
        if(l1 > 0L)
            return 0;
        return l1 >= 0L ? 2 : 1;
    }

    public static final boolean isAboveInt(int px, int py, int lx, int ly, int a, int b)
    {
        if((px - lx) * a > (ly - py) * b)
            return true;
        return false;
    }

    public static final boolean isAbove(int px, int py, int lx, int ly, int rx, int ry)
    {
        // Here rx and ry act as a direction rather than an endpoint, and the products are widened
        // to long, unlike in isAboveInt.
        if((long)(px - lx) * rx > (long)(ly - py) * ry)
            return true;
        return false;
    }

    public static final boolean isWithinLine(int px, int py, int radius, int lx, int ly, int rx, int ry)
    {
        if(signedDistance(px, py, lx, ly, rx, ry) <= FixedMath.sqr(radius))
            return true;
        return false;
    }

    public static final boolean isWithinLinePair(int lx, int ly, int rx, int ry, int p1x, int p1y, int p2x, int p2y, int radius)
    {
        int d1 = signedDistance(p1x, p1y, lx, ly, rx, ry);
        int d2 = signedDistance(p2x, p2y, lx, ly, rx, ry);
        d1 = MathUtil.min(d1, d2);
        if(d1 <= FixedMath.sqr(radius))
            return true;
        return false;
    }

    public static final boolean isWithinSegment(int px, int py, int radius, int lx, int ly, int rx, int ry)
    {
        if(distanceToSegment(px, py, lx, ly, rx, ry) <= FixedMath.sqr(radius))
            return true;
        return false;
    }

    public static final boolean isWithinSegmentPair(int lx, int ly, int rx, int ry, int p1x, int p1y, int p2x, int p2y, int radius)
    {
        int d1 = distanceToSegment(p1x, p1y, lx, ly, rx, ry);
        int d2 = distanceToSegment(p2x, p2y, lx, ly, rx, ry);
        d1 = MathUtil.min(d1, d2);
        if(d1 <= FixedMath.sqr(radius))
            return true;
        return false;
    }

    // Tests a 20.12 point against the edge between two stored vertices.
    public static final boolean isOnLeftSide(int px, int py, int ia, int ib)
    {
        // Vertices are stored as x, y pairs at index times 2; px and py are shifted right by 12 to
        // the same scale.
        short x0 = ShortTable.shortData[ia << 1];
        short y0 = ShortTable.shortData[(ia << 1) + 1];
        short x1 = ShortTable.shortData[ib << 1];
        short y1 = ShortTable.shortData[(ib << 1) + 1];
        if(((px >> 12) - x0) * (y1 - y0) > (y0 - (py >> 12)) * (x0 - x1))
            return true;
        return false;
    }
}
