/*
 * Base for the app's fragments: it registers for bundle callbacks while started, clears its bundle
 * when its view is destroyed, and forwards loading-dialog calls to its host activity.
 */
package com.quadera.lib.activity

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import app.util.BundleCallback
import app.util.clearBundle
import app.util.registerCallback
import app.util.unregisterCallback

/**
 * Desc: base fragment
 */
abstract class BaseFragment : Fragment(), View.OnClickListener, BundleCallback {

    protected open fun showActivityDialog() {
        // Does nothing when the host is missing or is not a BaseActivity.
        if (activity is BaseActivity) (activity as BaseActivity).showLoadingDialog()
    }

    protected open fun dismissActivityDialog() {
        if (activity is BaseActivity) (activity as BaseActivity).dismissLoadingDialog()
    }

    @CallSuper
    public override fun onDestroyView() {
        // Runs at each view teardown, including when the fragment itself outlives its view.
        clearBundle(javaClass)
        super.onDestroyView()
    }

    @CallSuper
    public override fun onStart() {
        super.onStart()
        registerCallback(javaClass, this)
    }

    @CallSuper
    public override fun onStop() {
        unregisterCallback(javaClass)
        super.onStop()
    }

    override fun onBundle(@NonNull bundle: Bundle) {
    }
}
