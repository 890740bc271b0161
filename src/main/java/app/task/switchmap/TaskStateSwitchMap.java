package app.task.switchmap;

import app.push.Task;

// Ordinal mapping used by switches over Task.TaskState.
public final class TaskStateSwitchMap {
  /**
   * Indexed by TaskState ordinal, with Ongoing at 1, Failure at 2 and any other state at 0.
   */
  public static final int[] $SwitchMap$app$push$Task$TaskState = new int[Task.TaskState.values().length];

  static {
    $SwitchMap$app$push$Task$TaskState[Task.TaskState.Ongoing.ordinal()] = 1;
    $SwitchMap$app$push$Task$TaskState[Task.TaskState.Failure.ordinal()] = 2;
  }
}
