/*
 * Shows the "url" intent extra in a WebView, with a thin horizontal progress bar stacked over it
 * in a frame layout. createMainView builds both views and binds the WebView through
 * WebViewManager. onContentReady then runs the subclass hook initWebView, installs the clients and
 * loads the page. Progress reports from the chrome client drive an animated bar that hides itself
 * at 100 and then calls onProgressFinished. File-chooser requests go out with request code 11 and
 * are answered in onActivityResult, and back presses step through WebView history when the
 * "canBackStack" extra is true.
 */
package com.quadera.lib.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.util.ScaleUtils
import app.ui.layout.createFrameLayout
import app.ui.layout.createLayoutTransition
import com.quadera.lib.widget.WebViewManager

open class WebViewActivity : DynamicActivity() {
    /**
     * These extras are read on first access and are null when absent.
     */
    private val titleText: String? by lazy { intent.getStringExtra("title") }
    private val urlText: String? by lazy { intent.getStringExtra("url") }
    /**
     * Defaults to false, so unless the extra is set, back closes the activity instead of going
     * back in the page history.
     */
    private val canBackStack: Boolean by lazy { intent.getBooleanExtra("canBackStack", false) }

    private val webViewManager = WebViewManager()
    lateinit var mWebView: WebView
    private var progressAnimator: ValueAnimator? = null
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Holds the pending multi-file chooser callback until onActivityResult answers it, and is
     * cleared after each answer.
     */
    private var filesCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var mProgressBar: ProgressBar
    private var preloadEnabled: Boolean  = false

    override fun createMainView(): View {
        val transition = createLayoutTransition()
        return createFrameLayout(transition, children = *arrayOf<View>(
            createFrameLayout().apply {
                // mWebView is lateinit and set only here, so getWebView and isLoaded throw if they
                // are called before createMainView has run.
                mWebView = webViewManager.bindToActivity(this@WebViewActivity)
                addView(mWebView)
            },
            ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleUtils.scaleInt(3))
                // Matches the WebView's 0 to 100 progress scale, so reported values can be set
                // directly.
                max = 100
                mProgressBar = this
                visibility = View.GONE
            }
        ))
    }

    override fun isPreloadEnabled(): Boolean = preloadEnabled

    fun getWebView(): WebView = mWebView

    /** True once the page has loaded in full. */
    fun isLoaded() = mWebView.progress == 100

    /** Subclasses set up the WebView here (settings, JS bridges); runs before the page is loaded. */
    open fun initWebView() {
    }

    /** False lets the WebView follow links itself instead of this activity loading them. */
    open fun useDefaultHandling() = true

    override fun onContentReady() {
        initWebView()
        mWebView.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Returning false leaves the navigation to the WebView.
                    if (!useDefaultHandling()) return false
                    // Loads the requested URL in this WebView and returns true to mark the request
                    // as handled.
                    loadUrl(request.url.toString())
                    return true
                }
            }
            webChromeClient = object : WebChromeClient() {

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    updateProgress(newProgress)
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    // Kept so that onActivityResult can deliver the picked file once the chooser
                    // returns.
                    filesCallback = filePathCallback;
                    // Request code 11 must match the check in onActivityResult.
                    startActivityForResult(
                        Intent.createChooser(
                            fileChooserParams?.createIntent(), "上传文件"
                        ), 11
                    )
                    return true
                }
            }
            // With no url extra, nothing is loaded.
            urlText?.let {
                loadUrl(it)
            }
        }
    }

    override fun getActionBarTitle(): String? {
        return titleText
    }

    fun updateProgress(newProgress: Int) {
        // Drops reports that are not above the current value, so the bar never moves backwards; at
        // 60, a report of 40 is ignored.
        if (mProgressBar.getProgress() >= newProgress) {
            return
        }
        // The bar is only shown for a fresh load, not while going back (tag set in onBackPressed)
        if (mProgressBar.getProgress() == 0 && mWebView.getTag() == null) {
            mProgressBar.setVisibility(View.VISIBLE)
        }
        // Cancels any running animation, so the new one starts from wherever the bar stands now;
        // if the bar is at 42 on the way to 50 and 80 arrives, it animates from 42 to 80.
        progressAnimator?.cancel()
        progressAnimator = ValueAnimator.ofInt(mProgressBar.progress, newProgress).apply {
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { valueAnimator -> mProgressBar.setProgress(valueAnimator.getAnimatedValue() as Int) }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Resetting to 0 and clearing the back tag lets the next load pass the checks
                    // in updateProgress and show the bar again.
                    if (mProgressBar.getProgress() == 100) {
                        mProgressBar.setVisibility(View.GONE)
                        mProgressBar.setProgress(0)
                        mWebView.setTag(null)
                        onProgressFinished()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        progressAnimator?.start()
    }

    open fun onProgressFinished() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (fileCallback != null) {
                    fileCallback!!.onReceiveValue(data?.data)
                    fileCallback = null
                }
                if (filesCallback != null) {
                    filesCallback!!.onReceiveValue(
                        data?.data?.let { arrayOf(it) })
                    filesCallback = null
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (fileCallback != null) {
                    fileCallback!!.onReceiveValue(null)
                    fileCallback = null
                }
                if (filesCallback != null) {
                    filesCallback!!.onReceiveValue(null)
                    filesCallback = null
                }
            }
        }
    }

    override fun onBackPressed() {
        // The isInitialized check covers a back press that comes before createMainView has run;
        // otherwise the normal back applies when history is disabled or empty.
        if (!this::mWebView.isInitialized || !canBackStack || !mWebView.canGoBack()) {
            super.onBackPressed()
        } else {
            // The tag tells updateProgress not to show the bar for this navigation; it is cleared
            // when progress reaches 100.
            mWebView.tag = "back"
            mWebView.goBack()
        }
    }

    override suspend fun refreshData() {
        // Only switches to the content page, because the page itself is loaded by loadUrl in
        // onContentReady.
        showContentPage()
    }

    override suspend fun loadData() {
        showContentPage()
    }
}
