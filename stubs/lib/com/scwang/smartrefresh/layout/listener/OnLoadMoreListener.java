// Stand-in for SmartRefreshLayout 1.x's load-more listener (com.scwang.smartrefresh.layout is not served by the
// registry), written from the app's calls.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import app.refresh.api.RefreshLayout;

/**
 * Called when the layout starts loading more, by a pull up at the end of the content or by autoLoadMore().
 */
public interface OnLoadMoreListener {
    /**
     * The argument is the app's RefreshLayout here, not the library's own RefreshLayout interface.
     */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
