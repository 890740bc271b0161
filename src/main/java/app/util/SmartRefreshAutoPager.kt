package app.util

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 自动加载数据 */
suspend fun runAutoPager(pager: DataSource) {
    val hasNext = pager.loadNext(1)
    if (hasNext) {
        pager.refreshLayout?.finishLoadMore()
    } else {
        pager.refreshLayout?.finishLoadMoreWithNoMoreData()
    }
}

/**
 * 自动分页绑定
 */
fun SmartRefreshLayout.bindAutoPager(scope: CoroutineScope, pager: DataSource) {
    // Shared by both listeners: the refresh listener resets it to 1 and the load-more listener
    // increments it before loading, so load-more first requests page 2.
    var page = 1
    setOnRefreshListener {
        scope.launch(Dispatchers.Main) {
            page = 1
            val hasNext = pager.loadNext(page)
            this@bindAutoPager.finishRefresh()
            if (!hasNext) this@bindAutoPager.finishLoadMoreWithNoMoreData() else this@bindAutoPager.finishLoadMore()
        }
    }
    setOnLoadMoreListener {
        scope.launch(Dispatchers.Main) {
            page++
            val hasNext = pager.loadPrevious(page)
            if (!hasNext) this@bindAutoPager.finishLoadMoreWithNoMoreData() else this@bindAutoPager.finishLoadMore()
        }
    }
}
