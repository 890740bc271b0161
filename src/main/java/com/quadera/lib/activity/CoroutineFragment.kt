package com.quadera.lib.activity

import android.os.Bundle
import androidx.annotation.NonNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

/**
 * Desc: base fragment with coroutines
 */
abstract class CoroutineFragment : BaseFragment(), CoroutineScope {
    private var scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val mutex: Mutex = Mutex()
    /**
     * Runs on the main thread via MainScope, one bundle at a time.
     */
    protected suspend open fun handleBundleSuspend(@NonNull bundle: Bundle) {
    }

    /**
     * Final, so subclasses use handleBundleSuspend. The mutex makes handlers run in turn, never
     * overlapping.
     */
    final override fun onBundle(@NonNull bundle: Bundle) {
        super.onBundle(bundle)
        launch {
            mutex.withLock {
                handleBundleSuspend(bundle)
            }
        }
    }

    override fun onDestroyView() {
        // Pending bundle handlers are cancelled with the view, before super.onDestroyView; a new
        // scope serves the view made when the fragment comes back.
        cancel()
        scope = MainScope()
        super.onDestroyView()
    }
}
