package app.util

import app.refresh.api.RefreshLayout

/**
 * The load methods are suspend functions that yield a Boolean.
 */
interface DataSource {
  val refreshLayout: RefreshLayout?

  suspend fun loadPrevious(page: Int): Boolean

  suspend fun loadNext(page: Int): Boolean
}
