/*
 * Gives switch code an int case number for each LocationClient.LocationState, looked up by
 * ordinal.
 */
package app.task.switchmap;

import app.push.LocationClient;

// Ordinal mapping used by switches over LocationClient.LocationState.
public final class LocationStateSwitchMap {
  /**
   * Indexed by LocationState ordinal, with Ongoing at 1, Failure at 2 and any other state at 0.
   */
  public static final int[] $SwitchMap$app$push$LocationClient$LocationState = new int[LocationClient.LocationState.values().length];

  static {
    // Sizing the array by values().length keeps every ordinal in range, so a lookup with any state
    // never throws.
    $SwitchMap$app$push$LocationClient$LocationState[LocationClient.LocationState.Ongoing.ordinal()] = 1;
    $SwitchMap$app$push$LocationClient$LocationState[LocationClient.LocationState.Failure.ordinal()] = 2;
  }
}
