/*
 * A predicate over a RefreshLayout, where true means the layout is accepted.
 */
package app.refresh.api;

import androidx.annotation.NonNull;

public interface Filter {
  boolean accept(@NonNull RefreshLayout refreshLayout);
}
