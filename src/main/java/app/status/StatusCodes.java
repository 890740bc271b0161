/*
 * Groups status codes into a cancelled set (1, 7, 9) and a finished set (5, 6). The static arrays
 * and the getters return the same mutable arrays, so a write through either one is visible to
 * every reader.
 */
package app.status;

import org.jetbrains.annotations.NotNull;

public final class StatusCodes {
  
  public static final StatusCodes INSTANCE = new StatusCodes();
  
  @NotNull
  public static final Integer[] cancelledCodes;
  
  @NotNull
  public static final Integer[] finishedCodes;
  
  static {
    cancelledCodes = new Integer[]{1, 7, 9};
    finishedCodes = new Integer[]{5, 6};
  }
  
  @NotNull
  public final Integer[] getCancelledCodes() {
    return cancelledCodes;
  }
  
  @NotNull
  public final Integer[] getFinishedCodes() {
    return finishedCodes;
  }
}
