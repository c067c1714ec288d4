/**
 * Applies 16.16 fixed-point transforms kept in 12-int arrays, where slots 0 to 8 hold rotation
 * terms and 9 to 11 a translation. setRotation fills such an array for a turn about the vertical
 * axis, and the transform methods multiply int[3] points by only the terms that this kind of
 * rotation can make non-zero.
 */
abstract class AffineMatrix
{
    public static final int vectorA[] = new int[3];

    public static final int vectorB[] = new int[3];

    // Builds a 16.16 rotation about the vertical axis.
    public static final void setRotation(int matrix[], int angle)
    {
        int sin = FixedMath.sin(angle);
        int cos = FixedMath.cos(angle);
        matrix[0] = matrix[8] = cos;
        matrix[2] = -sin;
        matrix[4] = 0x10000;
        matrix[6] = sin;
        matrix[3] = matrix[1] = matrix[5] = matrix[7] = matrix[9] = matrix[10] = matrix[11] = 0;
    }

    public static final void transformPoint(int point[], int matrix[], int result[])
    {
        // Widening to long keeps the product of two 16.16 values from overflowing before the shift
        // back by 16.
        result[0] = (int)(((long)point[0] * matrix[0] + (long)point[2] * matrix[6]) >> 16) + matrix[9];
        result[1] = (int)((long)point[1] * matrix[4] >> 16) + matrix[10];
        result[2] = (int)(((long)point[0] * matrix[2] + (long)point[2] * matrix[8]) >> 16) + matrix[11];
    }

    public static final void transformPointXZ(int point[], int matrix[], int result[])
    {
        // Leaves result[1] unchanged, and rotatePointXZ also leaves out the translation.
        result[0] = (int)(((long)point[0] * matrix[0] + (long)point[2] * matrix[6]) >> 16) + matrix[9];
        result[2] = (int)(((long)point[0] * matrix[2] + (long)point[2] * matrix[8]) >> 16) + matrix[11];
    }

    public static final void rotatePointXZ(int point[], int matrix[], int result[])
    {
        result[0] = (int)(((long)point[0] * matrix[0] + (long)point[2] * matrix[6]) >> 16);
        result[2] = (int)(((long)point[0] * matrix[2] + (long)point[2] * matrix[8]) >> 16);
    }
}
