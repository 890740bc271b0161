package app.task.switchmap;

import app.push.LocationClient;

// Ordinal mapping used by switches over LocationClient.LocationState.
public final class TaskStateSwitchMap {
  /**
   * Indexed by TaskState ordinal, with Ongoing at 1, Failure at 2 and any other state at 0.
   */
  public static final int[] $SwitchMap$app$push$Task$TaskState = new int[LocationClient.LocationState.values().length];

  static {
    $SwitchMap$app$push$Task$TaskState[LocationClient.LocationState.Ongoing.ordinal()] = 1;
    $SwitchMap$app$push$Task$TaskState[LocationClient.LocationState.Failure.ordinal()] = 2;
  }
}
