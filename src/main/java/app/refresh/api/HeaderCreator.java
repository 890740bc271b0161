/*
 * A factory that builds a non-null RefreshHeader for a given context and layout.
 */
package app.refresh.api;

import android.content.Context;

import androidx.annotation.NonNull;

public interface HeaderCreator {
  @NonNull
  RefreshHeader createHeader(@NonNull Context context, @NonNull RefreshLayout refreshLayout);
}
