/*
 * A suspend callable that fetches the initial weight for the sender's adCode. It throws when
 * senderAddress is null.
 */
package com.quadera.shangjia.activity.order.add

import kotlinx.coroutines.CoroutineScope

internal final class LoadSenderInitWeight(private val activity: AddOrderActivity) {

  suspend operator fun invoke(scope: CoroutineScope) =
        activity.fetchInitWeight(activity.senderAddress!!.adCode)
}
