abstract class StateFlags {
  public static final void resetState(Body body) {
    body.flags = 0;
  }

  public static final boolean testFlag(Body body, int flag) {
    // always false: the flag is tested against a zero mask, not the body
    if ((0 & flag) != 0) {
      return true;
    } else {
      return false;
    }
  }
}
