/*
 * A base activity that shows one of four pages (loading, content, empty or error) inside a frame
 * container. onCreate can start building the content view on Dispatchers.Default, then sets up an
 * action bar over the frame (or the frame alone), shows the loading page and calls loadData. Each
 * show*Page method runs under stateMutex, returns early if that page is already current, hides the
 * current view, reuses a cached view or creates one, and hands it to updatePage. Tapping the empty
 * or error view shows loading again and calls refreshData.
 */
package com.quadera.lib.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.layout.createFrameLayout
import app.ui.layout.createLinearLayout
import app.ui.layout.setContentViews
import app.ui.widget.progress.drawable.IndeterminateProgressDrawable
import com.quadera.shangjia.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class DynamicActivity : CoroutineActivity() {
    protected var loadingView: View? = null
    protected var errorView: View? = null
    protected var emptyView: View? = null
    private var contentView: View? = null

    private var currentView: View? = null

    /**
     * Set only in onCreate when preloading is enabled; showContentPage awaits it the first time
     * content is requested.
     */
    private var contentLoader: Deferred<View?>? = null

    private val STATE_LOADING = 0
    private val STATE_CONTENT = 1
    private val STATE_EMPTY = 2
    private val STATE_ERROR = 3

    /**
     * -1 matches none of the page states, so the first call to any show*Page method always goes
     * ahead.
     */
    private var pageState = -1

    private val stateMutex = Mutex()

    open fun isPreloadEnabled(): Boolean = true

    suspend open fun showContentPage() {
        // withLock is inline and releases the lock in a finally block, so the early return below
        // also leaves the mutex unlocked.
        stateMutex.withLock(pageState) {
            if (pageState == STATE_CONTENT) {
                return
            }
            pageState = STATE_CONTENT
            // 尝试预加载
            if (contentView == null && contentLoader != null) {
                // A failed preload yields contentView, which is normally still null here. In that
                // case createMainView below inflates on the calling thread instead.
                contentView = contentLoader!!.await()
            }
            if (currentView != null) {
                currentView!!.visibility = View.INVISIBLE
            }
            // The content view is created at most once; after that the cached instance is shown
            // again.
            currentView = contentView ?: createMainView().also { contentView = it }
            // onContentReady is passed only here, and updatePage runs it only when the content
            // view is first added to mRootView, so it fires once per created content view.
            updatePage { onContentReady() }
        }
    }

    /**
     * True only when the content view is attached to a parent and currently VISIBLE.
     */
    fun isContentShowing() = contentView?.parent != null && contentView!!.visibility == View.VISIBLE

    suspend open fun showLoadingPage() {
        stateMutex.withLock(pageState) {
            if (pageState == STATE_LOADING) {
                return
            }
            pageState = STATE_LOADING
            if (currentView != null) {
                currentView!!.visibility = View.INVISIBLE
            }
            currentView = loadingView ?: createLoadingView().also {
                it.setOnClickListener(this)
                loadingView = it
            }
            updatePage()
        }
    }

    suspend open fun showErrorPage(view: View? = null) {
        stateMutex.withLock(pageState) {
            if (pageState == STATE_ERROR) {
                return
            }
            pageState = STATE_ERROR
            if (currentView != null) {
                currentView!!.visibility = View.INVISIBLE
            }
            // A passed view is neither cached nor given the retry click listener.
            currentView = view ?: errorView ?: createErrorView().also {
                it.setOnClickListener(this)
                errorView = it
            }
            updatePage()
        }
    }

    suspend open fun showEmptyPage(view: View? = null) {
        stateMutex.withLock(pageState) {
            if (pageState == STATE_EMPTY) {
                return
            }
            pageState = STATE_EMPTY
            if (currentView != null) {
                currentView!!.visibility = View.INVISIBLE
            }
            currentView = view ?: emptyView ?: createEmptyView().also {
                it.setOnClickListener(this)
                emptyView = it
            }
            updatePage()
        }
    }

    /**
     * Requires currentView to be set and mRootView to exist from onCreate. Hidden pages are left
     * in the frame as INVISIBLE children and are not removed. For example, loading, then error,
     * then loading adds two children; the second loading call finds index 0 and only makes that
     * view VISIBLE again.
     */
    private fun updatePage(onNewContentSet: (() -> Unit)? = null) {
        val container = mRootView
        val index = container.indexOfChild(currentView!!)
        if (index == -1) {
            mRootView.addView(currentView)
            if (onNewContentSet != null) {
                onNewContentSet()
            }
        } else {
            currentView!!.visibility = View.VISIBLE
        }
    }

    open fun getMainLayoutRes(): Int? = null

    abstract fun onContentReady()

    open fun getActionBarTitle(): String? = null

    override fun onClick(v: View?) {
        // The back button and the retry views both use this activity as their click listener, so
        // they are told apart by id and then by identity.
        when (v?.id) {
            R.id.UI_ActionBar_Back -> onBackPressed()
            else -> {
                // 遇到错误视图或空视图时, 尝试重试操作
                if (v == emptyView || v == errorView) {
                    // Disabling the tapped view stops further taps from starting more refreshes
                    // until this one returns.
                    v?.isEnabled = false
                    launch {
                        showLoadingPage()
                        refreshData()
                        v?.isEnabled = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPreloadEnabled()) {
            contentLoader = async(Dispatchers.Default) {
                //获取view为耗时操作, 尝试在其它线程中完成
                try {
                    createMainView()
                } catch (e: Exception) {
                    contentView
                }
            }
        }
        // mRootView is always the frame, so pages are placed below the action bar and never
        // replace it.
        val container = if (hasActionBar()) {
            //使用框架通用的actionBar，以及对应的xml
            val actionBarView = createActionBar()
            val frameView = createFrameLayout()
            mRootView = frameView
            createLinearLayout(LinearLayout.VERTICAL, children = *arrayOf(actionBarView, frameView))

        } else {
            val frameView = createFrameLayout()
            mRootView = frameView
            frameView
        }

        setContentViews(container)
        launch {
            //1.显示loading界面，同时在后台开始耗时操作
            showLoadingPage()
            loadData()
        }
    }

    /*
    * 获取ActionBar视图对象
    */
    open fun inflateActionBar(): View = View.inflate(this, R.layout.action_bar, null)

    open fun hasActionBar() = true

    abstract suspend fun loadData()

    abstract suspend fun refreshData()

    /**
     * Both lookups are null-safe, so a layout from inflateActionBar that lacks either id just
     * skips the back handler or the title.
     */
    fun createActionBar(): View {
        val actionBar = inflateActionBar()
        val backButton = actionBar.findViewById<ImageView>(R.id.UI_ActionBar_Back)
        backButton?.setOnClickListener(this)
        val titleView = actionBar.findViewById<TextView>(R.id.UI_ActionBar_Title)
        titleView?.setText(getActionBarTitle())
        // The action bar only takes its own height, and the frame fills the rest of the vertical
        // layout.
        actionBar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return actionBar
    }

    /**
     * The cached page views are cleared before super.onDestroy.
     */
    override fun onDestroy() {
        loadingView = null
        errorView = null
        emptyView = null
        contentView = null
        currentView = null
        super.onDestroy()
    }

    open fun createLoadingView(): View {
        val loadingView = View.inflate(this, R.layout.primary_view_loading, null)
        val progressBar = loadingView.findViewById(R.id.UI_ProgressBar) as ProgressBar
        val loadingDrawable = IndeterminateProgressDrawable()
        loadingDrawable.setColor(Color.GRAY)
        // The progress bar uses a gray IndeterminateProgressDrawable.
        progressBar.setIndeterminateDrawable(loadingDrawable)
        return loadingView
    }

    open fun createErrorView(): View {
        return View.inflate(this, R.layout.page_error, null)
    }

    open fun createEmptyView(): View {
        return View.inflate(this, R.layout.page_empty, null)
    }

    /**
     * getMainLayoutRes returns null by default, so a subclass that uses the content page must
     * override it, or the !! throws. During preload that exception is caught in onCreate.
     */
    open fun createMainView(): View {
        val mainLayoutRes =  getMainLayoutRes()
        return View.inflate(this, mainLayoutRes!!, null)
    }
}
