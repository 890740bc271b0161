/*
 * A fixed set of three status codes. The static field and the getter both return the same mutable
 * array.
 */
package app.status;

import org.jetbrains.annotations.NotNull;

public final class ExtraStatusCodes {
  
  public static final ExtraStatusCodes INSTANCE = new ExtraStatusCodes();
  
  @NotNull
  public static final Integer[] codes;
  
  @NotNull
  public final Integer[] getCodes() {
    return codes;
  }

  static {
    codes = new Integer[]{41, 42, 43};
  }
}
