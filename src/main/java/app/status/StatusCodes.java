package app.status;

import org.jetbrains.annotations.NotNull;

public final class StatusCodes {
  
  public static final StatusCodes INSTANCE = new StatusCodes();
  
  @NotNull
  public static final Integer[] firstCodes;
  
  @NotNull
  public static final Integer[] secondCodes;
  
  static {
    firstCodes = new Integer[]{1, 7, 9};
    secondCodes = new Integer[]{5, 6};
  }
  
  /**
   * Both getters return the same shared arrays, so any element writes are seen by every caller.
   */
  @NotNull
  public final Integer[] getFirstCodes() {
    return firstCodes;
  }
  
  @NotNull
  public final Integer[] getSecondCodes() {
    return secondCodes;
  }
}
