/*
 * A factory that builds a non-null RefreshFooter for a given context and layout.
 */
package app.refresh.api;

import android.content.Context;

import androidx.annotation.NonNull;

public interface FooterCreator {
  
  @NonNull
  RefreshFooter createFooter(@NonNull Context context, @NonNull RefreshLayout refreshLayout);
}
