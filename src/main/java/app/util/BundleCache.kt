/*
 * Holds bundles under a class name until a callback for that name is registered; registering then
 * hands the stored bundle over on the main thread.
 */
package app.util

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.HashMap

val bundles = HashMap<String,Bundle>()
val callbacks = HashMap<String,BundleCallback?>()

fun clearBundle(clazz: Class<*>) {
    bundles.remove(clazz.name)
}


fun clearAll() {
    callbacks.clear()
    bundles.clear()
}

fun deliverBundle(key:String) {
    // Delivered on the main thread, where the maps are otherwise read and written.
    GlobalScope.launch(Dispatchers.Main) {
        bundles[key]?.let {
            callbacks[key]?.onBundle(it)
            // The bundle is removed after delivery, so it reaches a callback at most once; if the
            // callback was cleared before this ran, the bundle is dropped.
            bundles.remove(key)
        }
    }
}


fun registerCallback(clazz: Class<*>, callback: BundleCallback) {
    clazz.name.let {
        callbacks[it] = callback
        deliverBundle(key = it)
    }
}

fun unregisterCallback(clazz: Class<*>) {
    callbacks[clazz.name] = null
}
