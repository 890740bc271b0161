/*
 * Multiplies values by ScreenAdapter's initialScaledDensity, so 14 at 3.0 gives 42. scaleInt
 * rounds to the nearest int. The factor is 0 until init has run.
 */
package app.util;

import app.pay.ScreenAdapter;

import kotlin.math.MathKt;

public final class ScaleUtils {
  
  public static final float scaleFloat(float value) {
    return value * ScreenAdapter.initialScaledDensity;
  }
  
  public static final int scaleInt(int value) {
    return MathKt.roundToInt(value * ScreenAdapter.initialScaledDensity);
  }
}
