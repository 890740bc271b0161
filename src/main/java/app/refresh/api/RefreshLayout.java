/*
 * The public control interface of the refresh container. It covers the enable flags, the drag
 * rate, and triggering and finishing a refresh or load-more. Its mutators return the layout so
 * that calls can be chained.
 */
package app.refresh.api;

import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import app.refresh.constant.RefreshState;

public interface RefreshLayout {

  /**
   * FloatRange documents a rate from 1 to 10 inclusive, and lint checks constant arguments against
   * that range.
   */
  RefreshLayout setDragRate(@FloatRange(from=1,to=10) float rate);
  
  RefreshLayout setRefreshEnabled(boolean enable);
  
  RefreshLayout setLoadMoreEnabled(boolean enable);
  
  /**
   * 手动触发刷新
   */
  RefreshLayout autoRefresh();

  /**
   * 当前状态
   */
  @NonNull
  RefreshState getState();

  /**
   * 获取刷新布局视图
   */
  @NonNull
  ViewGroup getLayout();
  
  /**
   * 结束刷新
   */
  RefreshLayout finishRefresh();
  
  /**
   * 结束加载更多
   */
  RefreshLayout finishLoadMore();

  RefreshLayout finishLoadMoreWithNoMoreData();
}
