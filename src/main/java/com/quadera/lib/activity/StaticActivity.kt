/*
 * Builds the screen for activities that supply a layout. onCreate makes a root view, optionally
 * with an inflated title bar above a frame container, then inflates the main layout into that
 * container and calls initViews. Subclasses pick the layout through getMainLayoutId or
 * inflateMainLayout, and they may turn off or replace the title bar. The bar's back button is
 * wired to this activity's onClick.
 */
package com.quadera.lib.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.MainThread
import app.ui.layout.createFrameLayout
import app.ui.layout.createLinearLayout
import app.ui.layout.setContentViews
import com.quadera.shangjia.R

/**
 * Desc: base activity with UI support
 */
abstract class StaticActivity : CoroutineActivity() {
    @LayoutRes
    @MainThread
    protected open fun getMainLayoutId(): Int? {
        return null
    }

    @CallSuper
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root: ViewGroup
        // With a title bar, the root is a vertical LinearLayout holding the bar and mRootView;
        // without one, mRootView is itself the root. Either way, mRootView must be assigned here
        // before the main layout is added.
        if (hasActionBar()) {
            val titleBar = createTitleBar()
            mRootView = createFrameLayout()
            root = createLinearLayout(LinearLayout.VERTICAL, children = *arrayOf(titleBar, mRootView))
        } else
            root = createFrameLayout().apply { mRootView = this }

        setContentViews(root)

        // getMainLayoutId returns null by default. A subclass must override it or
        // inflateMainLayout, or the !! throws a NullPointerException here.
        mRootView.addView(inflateMainLayout())

        // Called last, so subclasses find the title bar and main layout already in place.
        initViews()
    }

    ///////////////////////////////////////////////////////////////////////////
    // methods available to subclasses
    ///////////////////////////////////////////////////////////////////////////
    protected abstract fun initViews()

    @CallSuper
    override fun onClick(v: View?) {
        // Subclasses that handle their own ids must call super for the back button to keep
        // working.
        when (v?.id) {
            R.id.UI_ActionBar_Back -> onBackPressed()
        }
    }

    @CallSuper
    override fun onDestroy() {
        dismissLoadingDialog()
        super.onDestroy()
    }

    ///////////////////////////////////////////////////////////////////////////
    // view parts
    ///////////////////////////////////////////////////////////////////////////
    protected fun createTitleBar(): View {
        val view = inflateActionBar()
        // The ?. calls let a replacement action bar leave out the back button or the title.
        view.findViewById<ImageView>(R.id.UI_ActionBar_Back)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.UI_ActionBar_Title)?.let { it.text = getTitleText() }
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    protected open fun inflateActionBar(): View {
        return View.inflate(this, R.layout.action_bar, null)
    }

    protected open fun getTitleText(): String? {
        return null
    }

    /**
     * Inflated with no parent, so the layout's root layout_ attributes are not applied.
     */
    protected open fun inflateMainLayout(): View = View.inflate(this, getMainLayoutId()!!, null)

    protected open fun hasActionBar(): Boolean {
        return true
    }
}
