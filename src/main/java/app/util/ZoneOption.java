/*
 * Two zone choices, each carrying its zone ID text, so GMT8 holds "GMT+8".
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public enum ZoneOption {
  GMT8("GMT+8"),
  GMT0("GMT+0");

  @NotNull
  public final String zoneId;

  private ZoneOption(String zoneId) {
    this.zoneId = zoneId;
  }

  @NotNull
  public final String getZoneId() {
    return this.zoneId;
  }
}
