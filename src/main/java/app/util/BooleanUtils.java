package app.util;

public final class BooleanUtils {
  /**
   * Maps true to 1 and false to 0.
   */
  public static final int booleanToInt(boolean $this$yes) {
    int one = 1;
    return $this$yes ? one : 0;
  }
}
