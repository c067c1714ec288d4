/**
 * Sorts map points against lines taken from the view matrix, so a caller can tell whether all four
 * corners of a box fall on one side. setupView fills the static line data from Viewport.matrix,
 * using AffineMatrix.vectorA and vectorB as scratch. It must run before any classify call, since
 * every test reads those fields. classifyCorner and classifyRegion each pass a point and one
 * stored line to Geometry.isAbove, and isSharedRegion applies them to a box's corners.
 */
abstract class ClipView {
    private static int pointAx;
    private static int pointAy;
    private static int pointBx;
    private static int pointBy;
    private static int pointCx;
    private static int pointCy;
    private static int pointDx;
    private static int pointDy;
    private static int originX;
    private static int originY;
    private static int stepX;
    private static int stepY;

    public static final void setupView(int colStart, int colEnd) {
        AffineMatrix.vectorA[0] = 0;
        AffineMatrix.vectorA[2] = 8192;

        AffineMatrix.transformPointXZ(AffineMatrix.vectorA, Viewport.matrix, AffineMatrix.vectorB);
        originX = AffineMatrix.vectorB[0];
        originY = AffineMatrix.vectorB[2];

        stepX = Viewport.matrix[6];
        stepY = Viewport.matrix[8];

        // Lines A and C share one start point from matrix entries 9 and 11; only their second
        // points, B and D, differ.
        pointAx = pointCx = Viewport.matrix[9];
        pointAy = pointCy = Viewport.matrix[11];

        AffineMatrix.vectorA[0] = 65536;
        // A column is 1 / 125 (524 in 16.16) of slope, and the lines lie one column outside the
        // columns given, so that no wall the projection rounds into them is cut away. An argument
        // of 0 gives 89 / 125 (46661), and 176 gives 46661 - 92274 = -45613, which is -87 / 125.
        AffineMatrix.vectorA[2] = 46661 - colStart * 92274 / 176;
        AffineMatrix.rotatePointXZ(AffineMatrix.vectorA, Viewport.matrix, AffineMatrix.vectorB);
        pointBx = AffineMatrix.vectorB[0];
        pointBy = AffineMatrix.vectorB[2];

        AffineMatrix.vectorA[0] = -65536;
        // Mirrors the first line with x at -65536: colEnd 176 gives -45613 + 92274 = 46661, the
        // same size as colStart 0 gives on the other side.
        AffineMatrix.vectorA[2] = -45613 + colEnd * 92274 / 176;
        AffineMatrix.rotatePointXZ(AffineMatrix.vectorA, Viewport.matrix, AffineMatrix.vectorB);
        pointDx = AffineMatrix.vectorB[0];
        pointDy = AffineMatrix.vectorB[2];
    }

    public static final int classifyCorner(int x, int z) {
        if (!Geometry.isAbove(x, z, originX, originY, stepX,
                stepY)) {
            return 1;
        }
        return 2;
    }

    /**
     * Line A-B is tested first, so a point that fails both tests gets 8; 32 means it passed both.
     */
    public static final int classifyRegion(int x, int z) {
        if (!Geometry.isAbove(x, z, pointAx, pointAy, pointBx,
                pointBy)) {
            return 8;
        }
        if (!Geometry.isAbove(x, z, pointCx, pointCy, pointDx,
                pointDy)) {
            return 16;
        }
        return 32;
    }

    public static final boolean isSharedRegion(int x, int z, int x2, int z2) {
        int region1;

        // Region 32 never counts: a box is shared only when the corners (x, z), (x, z2), (x2, z)
        // and (x2, z2) all get 8, or all get 16.
        if ((region1 = classifyRegion(x, z)) != 32) {
            if (classifyRegion(x, z2) == region1 &&
                    classifyRegion(x2, z) == region1 &&
                    classifyRegion(x2, z2) == region1) {
                return true;
            }
        }

        int region2;

        // Otherwise the box still counts when all four corners get corner class 1; class 2 never
        // does.
        if ((region2 = classifyCorner(x, z)) != 2) {
            if (classifyCorner(x, z2) == region2 &&
                    classifyCorner(x2, z) == region2 &&
                    classifyCorner(x2, z2) == region2) {
                return true;
            }
        }

        return false;
    }
}
