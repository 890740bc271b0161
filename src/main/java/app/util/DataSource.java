package app.util;

import app.refresh.api.RefreshLayout;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Continuation parameters make the load methods Kotlin suspend functions that yield a Boolean.
 */
public interface DataSource {
  @Nullable
  RefreshLayout getRefreshLayout();
  
  @Nullable
  Object loadPrevious(int page, @NotNull Continuation<? super Boolean> continuation);

  @Nullable
  Object loadNext(int page, @NotNull Continuation<? super Boolean> continuation);
}
