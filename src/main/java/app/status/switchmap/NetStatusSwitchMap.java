/*
 * A table indexed by NetStatus ordinal. Offline gives 1 and NetError gives 2, while Enable and
 * Disable stay 0 and fall to a default branch.
 */
package app.status.switchmap;

import app.status.NetStatus;

// Ordinal mapping used by switches over NetStatus.
public final class NetStatusSwitchMap {
  public static final int[] $SwitchMap$app$status$NetStatus = new int[NetStatus.values().length];

  static {
    $SwitchMap$app$status$NetStatus[NetStatus.Offline.ordinal()] = 1;
    $SwitchMap$app$status$NetStatus[NetStatus.NetError.ordinal()] = 2;
  }
}
