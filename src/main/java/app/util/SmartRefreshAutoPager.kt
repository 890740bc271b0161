package app.util

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import i.b.b1
import i.b.d
import i.b.j0

/** 自动加载数据 */
suspend fun runAutoPager(pager: DataSource) {
    val hasPrevious = pager.loadNext(1)
    if (hasPrevious) {
        pager.refreshLayout?.a()
    } else {
        pager.refreshLayout?.c()
    }
}

/**
 * 自动分页绑定
 */
fun SmartRefreshLayout.setAutoPager(scope: j0, smartRefreshAutoPager: DataSource) {
    // Shared by both blocks: the E block resets it to 1 and the D block increments it before
    // loading, so D first requests page 2.
    var page = 1
    E {
        scope.d(b1.c()) {
            page = 1
            val hasPrevious = smartRefreshAutoPager.loadNext(page)
            this@setAutoPager.r()
            if (!hasPrevious) this@setAutoPager.c() else this@setAutoPager.a()
        }
    }
    D {
        scope.d(b1.c()) {
            page++
            val hasNext = smartRefreshAutoPager.loadPrevious(page)
            if (!hasNext) this@setAutoPager.c() else this@setAutoPager.a()
        }
    }
}
