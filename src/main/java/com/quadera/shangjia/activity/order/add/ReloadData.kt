/*
 * A suspend callable that runs the activity's loadData in the caller's coroutine.
 */
package com.quadera.shangjia.activity.order.add

import kotlinx.coroutines.CoroutineScope

internal final class ReloadData(private val activity: AddOrderActivity) {

  suspend operator fun invoke(scope: CoroutineScope) =
        activity.loadData()
}
