/*
 * None is the rest state, followed by three pull-down and three pull-up states.
 */
package app.refresh.constant;

/**
 * State of a RefreshLayout, from idle through pulling and releasing to refreshing or loading.
 */
public enum RefreshState {
  None,
  PullDownToRefresh,
  ReleaseToRefresh,
  Refreshing,
  PullUpToLoad,
  ReleaseToLoad,
  Loading
}
