// Stand-in for SmartRefreshLayout 1.x's refresh listener (com.scwang.smartrefresh.layout is not served by the
// registry), written from the app's calls.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import app.refresh.api.RefreshLayout;

/**
 * Called when the layout starts refreshing, by a pull or by autoRefresh().
 */
public interface OnRefreshListener {
    /**
     * The argument is the app's RefreshLayout here, not the library's own RefreshLayout interface.
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
