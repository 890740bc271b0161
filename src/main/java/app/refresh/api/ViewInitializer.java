/*
 * A callback that configures a RefreshLayout, given its Context.
 */
package app.refresh.api;

import android.content.Context;

import androidx.annotation.NonNull;

public interface ViewInitializer {
  void initialize(@NonNull Context context, @NonNull RefreshLayout refreshLayout);
}
