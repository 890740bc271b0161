/*
 * Holds the same values as NetStatusSwitchMap, filled the same way. Each class builds its own
 * array, so writing to one does not change the other.
 */
package app.status.switchmap;

import app.status.NetStatus;

// Ordinal mapping used by switches over NetStatus.
public final class NetStatusSwitchMapCopy {
  public static final int[] $SwitchMap$app$status$NetStatus = new int[NetStatus.values().length];

  static {
    $SwitchMap$app$status$NetStatus[NetStatus.Offline.ordinal()] = 1;
    $SwitchMap$app$status$NetStatus[NetStatus.NetError.ordinal()] = 2;
  }
}
