/*
 * Time units, each carrying its length in milliseconds, so a conversion is a multiply: 5 Minute is
 * 5 * 60000 = 300000 ms.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public enum DurationUnit {
  MillSecond(1L),
  Second(1000L),
  Minute(60000L),
  Hour(3600000L),
  Day(86400000L);

  public final long millis;

  private DurationUnit(long millis) {
    this.millis = millis;
  }

  public final long getMillis() {
    return this.millis;
  }

  @Override
  @NotNull
  public String toString() {
    // Returns the millisecond count rather than the constant's name, so Second prints 1000.
    return String.valueOf(this.millis);
  }
}
