/**
 * Static helpers for resizing and filling arrays. Each resize allocates a new array of the
 * requested length and copies the overlapping prefix from the old one. Growing leaves the extra
 * slots at their default values, and shrinking drops the tail.
 */
abstract class ArrayUtil {
  public static final int[] resizeInts(int[] old, int newCount) {
    int[] result = new int[newCount];
    // Copying min(old length, newCount) elements covers both directions. For example, a 3-element
    // array resized to 5 keeps its 3 values and gets two zeros, while resizing to 2 keeps the
    // first 2.
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final String[] resizeStrings(String[] old, int newCount) {
    String[] result = new String[newCount];
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final byte[] resizeBytes(byte[] old, int newCount) {
    byte[] result = new byte[newCount];
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final int[][] resizeIntRows(int[][] old, int newCount) {
    // Only the outer array is new. The copied slots still point at the old inner rows, and added
    // slots stay null.
    int[][] result = new int[newCount][];
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final int[][][] resizeIntGrids(int[][][] old, int newCount) {
    int[][][] result = new int[newCount][][];
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final byte[][] resizeByteRows(byte[][] old, int newCount) {
    byte[][] result = new byte[newCount][];
    System.arraycopy(old, 0, result, 0, Math.min(old.length, newCount));
    return result;
  }

  public static final int[] copyInts(int[] arr) {
    // Resizing to the same length gives a new array with identical contents.
    return resizeInts(arr, arr.length);
  }

  public static final int[] fillInts(int[] arr, int value) {
    int i = arr.length;

    // The array is filled in place from the last index down, and the same reference is returned
    // for chaining.
    while (--i >= 0) {
      arr[i] = value;
    }
    return arr;
  }
}
