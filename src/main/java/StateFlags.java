/**
 * Clears and tests bits in a Body's flags field.
 */
abstract class StateFlags {
  public static final void resetState(Body body) {
    body.flags = 0;
  }

  public static final boolean testFlag(Body body, int flag) {
    if ((body.flags & flag) != 0) {
      return true;
    } else {
      return false;
    }
  }
}
