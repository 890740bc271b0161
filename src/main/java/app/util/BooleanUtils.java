/*
 * Maps true to 1 and false to 0.
 */
package app.util;

public final class BooleanUtils {
  public static final int booleanToInt(boolean value) {
    return value ? 1 : 0;
  }
}
