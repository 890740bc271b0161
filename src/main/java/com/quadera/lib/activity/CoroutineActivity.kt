/*
 * Adds a main-thread coroutine scope to BaseActivity. Bundles arriving through onBundle are
 * handled in coroutines that run one at a time under a mutex. A loading dialog is closed by a
 * timer if nothing dismisses it first. Cancelling the scope in onDestroy stops both pending
 * handlers and the timer.
 */
package com.quadera.lib.activity

import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

/**
 * Desc: base activity with coroutines
 */
abstract class CoroutineActivity : BaseActivity(), CoroutineScope {

    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val mutex: Mutex = Mutex()

    @MainThread
    protected suspend open fun handleBundleSuspend(@NonNull bundle: Bundle) {
    }

    final override fun onBundle(@NonNull bundle: Bundle) {
        super.onBundle(bundle)
        // Each bundle gets its own coroutine on the main dispatcher, so handling runs after
        // onBundle returns. The lock keeps one handler from overlapping another that is suspended.
        launch {
            mutex.withLock {
                handleBundleSuspend(bundle)
            }
        }
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // block touches while the activity is not in the foreground
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onResume() {
        super.onResume()
        // Undoes the flag set in onPause so touches work again once the activity is resumed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    ///////////////////////////////////////////////////////////////////////////
    // dialogs
    ///////////////////////////////////////////////////////////////////////////
    private var timeoutJob: Job? = null

    override fun showLoadingDialog() {
        super.showLoadingDialog()
        // When a dialog is already open, super.showLoadingDialog calls the overridden
        // dismissLoadingDialog, which cancels the earlier timer, so only the newest timer is left
        // running.
        timeoutJob = launch {
            // dismiss the dialog automatically after 10 seconds
            delay(10 * 1000)
            dismissLoadingDialog()
        }
    }

    override fun dismissLoadingDialog() {
        super.dismissLoadingDialog()
        timeoutJob?.cancel()
        timeoutJob = null
    }
}
