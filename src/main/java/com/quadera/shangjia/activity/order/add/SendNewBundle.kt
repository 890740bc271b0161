package com.quadera.shangjia.activity.order.add

import android.os.Bundle
import app.util.bundles
import app.util.callbacks
import kotlinx.coroutines.CoroutineScope

internal final class SendNewBundle(private val clazz: Class<*>) {
  // Hands a fresh bundle to the callback registered for the class, otherwise keeps it for that key
  suspend operator fun invoke(scope: CoroutineScope) {
    // A new empty bundle is made on every call, so no earlier contents carry over.
    val data = Bundle()
    val key = clazz.name
    // Lookup is by fully qualified class name, so each class maps to one callback.
    val cb = callbacks[key]
    if (cb != null) {
      cb.onBundle(data)
    } else {
      val old = bundles[key]
      if (old != data && key in callbacks) {
        bundles[key] = data
      }
    }
  }
}
