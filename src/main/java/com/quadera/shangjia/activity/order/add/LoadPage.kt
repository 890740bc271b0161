package com.quadera.shangjia.activity.order.add

import kotlinx.coroutines.CoroutineScope

/**
 * Suspend callable that runs the activity's loadPage in the caller's coroutine.
 */
internal final class LoadPage(private val activity: AddOrderActivity) {

  suspend operator fun invoke(scope: CoroutineScope) =
        activity.loadPage()
}
