/*
 * A single-method callback that receives a non-null Bundle.
 */
package app.util;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public interface BundleCallback {
  void onBundle(@NotNull Bundle bundle);
}
