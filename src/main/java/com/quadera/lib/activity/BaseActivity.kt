/*
 * Base for the app's activities: it sets up the window and status bar at creation, holds one
 * loading dialog at a time, and registers for bundle callbacks while started. The register call in
 * onStart pairs with the unregister in onStop and the bundle clear in onDestroy, each passing the
 * runtime class. Subclasses choose full-screen, transparent or light status bar by overriding the
 * open properties, which default to off, off and on.
 */
package com.quadera.lib.activity

import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import app.lifecycle.LoadingDialog
import app.util.BundleCallback
import app.util.hideSoftInput
import app.util.isDarkMode
import app.util.clearBundle
import app.util.registerCallback
import app.util.unregisterCallback

/**
 * Desc: base Activity
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, BundleCallback {
    lateinit var mRootView: FrameLayout
    var loading: Boolean = false

    var loadingDialog: LoadingDialog? = null

    open fun showLoadingDialog() {
        if (isFinishing) return
        // Replaces any dialog still showing, going through the overridable dismiss, so the field
        // holds at most one dialog.
        if (loadingDialog != null) dismissLoadingDialog()
        this.hideSoftInput()
        loadingDialog = LoadingDialog(this).also { it.showLoading() }
    }

    open fun dismissLoadingDialog() {
        // With no dialog this only resets the field, so repeated calls do nothing more.
        if (loadingDialog != null) loadingDialog!!.dismiss()
        loadingDialog = null
    }

    private var transparentStatusBar: Boolean = false
    private var fullScreen: Boolean = false
    private var lightStatusBar: Boolean = true

    protected open val isFullScreen: Boolean
        get() = fullScreen

    protected open val isTransparentStatusBar: Boolean
        get() = transparentStatusBar

    protected open var isLightStatusBar: Boolean
        get() = lightStatusBar
        set(value) {
            lightStatusBar = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFormat(PixelFormat.TRANSLUCENT)
        if (isFullScreen) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setupStatusBar()
    }

    @CallSuper
    override fun onDestroy() {
        clearBundle(javaClass)
        dismissLoadingDialog()
        super.onDestroy()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        registerCallback(javaClass, this)
    }

    @CallSuper
    override fun onStop() {
        unregisterCallback(javaClass)
        super.onStop()
    }

    override fun onBundle(@NonNull bundle: Bundle) {
    }


    /**
     * 设置状态栏
     */
    fun setupStatusBar() {
        if (isFullScreen) return

        val uiFlags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // dark font

        // Dark mode turns the light (dark-icon) bar off through the setter, and it stays off for
        // later calls.
        if (this.isDarkMode()) isLightStatusBar = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Lays content out under the status bar and makes the bar transparent. This overwrites
            // systemUiVisibility, so the light flag has to be applied after it.
            if (isTransparentStatusBar) {
                val decorView = window.decorView
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }

            val decorView = window.decorView
            // Only the light-status bit changes. For example, after the transparent step the flags
            // are LAYOUT_FULLSCREEN or LAYOUT_STABLE; a light bar adds LIGHT_STATUS_BAR to them,
            // and a dark one clears just that bit.
            decorView.systemUiVisibility =
                    if (isLightStatusBar)
                        decorView.systemUiVisibility or uiFlags
                    else
                        decorView.systemUiVisibility and uiFlags.inv()
        } else {
            // The light-status flag needs API 23, so earlier versions only get a gray bar.
            window.statusBarColor = Color.GRAY
        }
    }
}
