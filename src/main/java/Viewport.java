/**
 * The camera: position (world units, map units shifted by 12), yaw, pitch, and the two matrices
 * built from them: transform takes world points to the view (x right, z depth), matrix takes the
 * view back to the world, with the camera's x and z at [9] and [11].
 */
abstract class Viewport {
    public static final int[] position = new int[3];
    public static int yaw;
    public static int pitch;
    /** Rows the horizon lies above the screen's middle row, times -524 (65536 / 125). */
    public static int horizon;
    public static final int[] transform = new int[12];
    public static final int[] matrix = new int[12];
    /** The cell the camera is in. */
    public static int cameraCell;

    /** A fresh camera for a screen of the given size (the view always fills 352 x 416). */
    public static final void init(int viewWidth, int viewHeight) {
        ArrayUtil.fillInts(position, 0);
        yaw = 0;
        pitch = 0;
    }

    /** Builds the matrices, horizon, camera cell and view clip from position, yaw and pitch. */
    public static final void apply() {
        // The transpose of matrix's rotation: the sine table's cos(-yaw) can be a step off cos(yaw).
        AffineMatrix.setRotation(transform, yaw);
        transform[2] = -transform[2];
        transform[6] = -transform[6];
        transform[9] = -(int) ((long) position[0] * transform[0] + (long) position[2] * transform[6] >> 16);
        transform[10] = -position[1];
        transform[11] = -(int) ((long) position[0] * transform[2] + (long) position[2] * transform[8] >> 16);
        AffineMatrix.setRotation(matrix, yaw);
        matrix[9] = position[0];
        matrix[10] = position[1];
        matrix[11] = position[2];
        horizon = pitch;
        cameraCell = PathSearch.locateCell(position[0], position[2]);
        ClipView.setupView(0, 176);
    }

    /** True when the box around the two map points lies wholly outside the view. */
    public static final boolean isOutsideView(int x0, int z0, int x1, int z1) {
        return ClipView.isSharedRegion(x0 << 12, z0 << 12, x1 << 12, z1 << 12);
    }
}
