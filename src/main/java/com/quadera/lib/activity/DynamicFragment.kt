/*
 * Swaps which child of one root FrameLayout is visible: a loading, content, empty or error view.
 * onCreateView builds the root and, when async inflation is on, starts inflating the content view
 * in the background. onActivityCreated then shows the loading page and calls loadData, which is
 * expected to call one of the show*Page methods. Each show*Page method runs under stateMutex, does
 * nothing if pageState already matches, hides the current view, builds and caches the target view
 * on first use, and attaches or re-shows it through updatePage.
 */
package com.quadera.lib.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import app.ui.layout.createFragmentFrameLayout
import com.quadera.shangjia.R
import app.ui.widget.progress.drawable.IndeterminateProgressDrawable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 *  在加载、内容、空、错误页面之间切换的Fragment
 *  视图结构：FrameLayout > View
 */
abstract class DynamicFragment : CoroutineFragment(), View.OnClickListener {

    private lateinit var mRootView: FrameLayout
    private var loadingView: View? = null
    private var errorView: View? = null
    private var emptyView: View? = null
    private var contentView: View? = null
    private var currentView: View? = null
    /**
     * Set in onCreateView only when isAsyncInflate() is true; showContentPage awaits it only while
     * contentView is still null.
     */
    private var contentViewJob: Deferred<View?>? = null

    /** 页面类型：-1 未设置，0 加载，1 内容，2 空，3 错误 */
    private var pageState = -1

    /**
     * Serializes the show*Page methods so two coroutines cannot interleave hiding one view and
     * showing another.
     */
    private val stateMutex = Mutex()
    private val asyncInflate = true

    /**
     * A view that is already attached is only made visible again, because show*Page leaves old
     * views INVISIBLE. A new view is added, and call runs only on that first attach, so
     * refreshPage fires once per attached content view.
     */
    private fun updatePage(call: (() -> Unit)? = null) {
        if (mRootView.indexOfChild(currentView!!) != -1) {
            currentView!!.visibility = View.VISIBLE
        } else {
            mRootView.addView(currentView)
            call?.invoke()
        }
    }

    protected open fun createEmptyView(): View {
        return View.inflate(context, R.layout.page_empty, null)
    }

    protected open fun createErrorView(): View {
        return View.inflate(context, R.layout.page_error, null)
    }

    protected open fun createLoadingView(): View {
        // 加载页布局
        val view = View.inflate(context, R.layout.primary_view_loading, null)
        val loadingDrawable = IndeterminateProgressDrawable()
        loadingDrawable.setColor(Color.GRAY)
        // Replaces the layout's indeterminate drawable with a gray IndeterminateProgressDrawable.
        view.findViewById<ProgressBar>(R.id.UI_ProgressBar).indeterminateDrawable = loadingDrawable
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // loadData starts only after the loading page is in place, in the same coroutine.
        launch {
            showLoadingPage()
            loadData()
        }
    }

    /**
     * 处理点击事件
     */
    override fun onClick(v: View?) {
        // Only the cached empty or error views match here. Views passed into showEmptyPage or
        // showErrorPage are not stored in these fields and get no listener from this class.
        when (v) {
            emptyView, errorView -> {
                // Disabling the view blocks repeated taps while the reload runs; it is re-enabled
                // after reloadData returns.
                v?.isEnabled = false
                launch {
                    showLoadingPage()
                    reloadData()
                    v?.isEnabled = true
                }
            }
            else -> {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (isAsyncInflate()) {
            // If createContentView throws, the job yields the current contentView field instead,
            // which is null unless already set.
            contentViewJob = async(Dispatchers.Default) {
                try {
                    createContentView()
                } catch (e: Exception) {
                    contentView
                }
            }
        }
        mRootView = createFragmentFrameLayout()
        return mRootView
    }

    /**
     * Clearing the cached views makes the next view cycle build new ones rather than reuse views
     * from the destroyed hierarchy.
     */
    override fun onDestroyView() {
        loadingView = null
        errorView = null
        emptyView = null
        contentView = null
        currentView = null
        super.onDestroyView()
    }

    protected open fun createContentView(): View {
        // With the default createMainLayout returning null, this throws.
        return View.inflate(context, createMainLayout()!!, null)
    }

    protected open fun isAsyncInflate(): Boolean {
        return asyncInflate
    }

    /** 显示加载页面 */
    open suspend fun showLoadingPage() {
        // withLock is inline, so this early return leaves the function and the lock is still
        // released.
        stateMutex.withLock(pageState) {
            if (pageState == 0) {
                return
            } else {
                pageState = 0
            }
            // The old view stays attached but INVISIBLE, so updatePage can show it again without
            // re-adding it.
            currentView?.visibility = View.INVISIBLE
            currentView = loadingView ?: createLoadingView().apply {
                setOnClickListener(this@DynamicFragment)
                loadingView = this
            }
            updatePage()
        }
    }

    @LayoutRes
    protected open fun createMainLayout(): Int? {
        return null
    }

    /**
     * 首次加载数据
     */
    abstract suspend fun loadData()

    /**
     * 重新加载数据
     */
    abstract suspend fun reloadData()

    /**
     * 刷新页面
     */
    abstract fun refreshPage()

    /** 显示数据页面 */
    open suspend fun showContentPage() {
        stateMutex.withLock(pageState) {
            if (pageState == 1) {
                return
            } else {
                pageState = 1
            }
            // On the first call with async inflation, this waits for the background job; later
            // calls find contentView set and skip the await.
            if (contentView == null) {
                contentViewJob?.let {
                    contentView = it.await()
                }
            }
            currentView?.visibility = View.INVISIBLE
            // When there is no job, or the job gave null, the content view is inflated here in the
            // calling coroutine.
            currentView = contentView ?: createContentView().apply {
                contentView = this
            }
            updatePage {
                refreshPage()
            }
        }
    }

    /**
     * 可以传入ErrorView
     */
    open suspend fun showErrorPage(view: View? = null) {
        stateMutex.withLock(pageState) {
            if (pageState == 3) {
                return
            } else {
                pageState = 3
            }
            currentView?.visibility = View.INVISIBLE
            // A view passed in takes precedence and is not cached; otherwise the cached error view
            // is used, or a new one is built with this fragment as its click listener.
            currentView = view ?: errorView ?: createErrorView().apply {
                setOnClickListener(this@DynamicFragment)
                errorView = this
            }
            updatePage()
        }
    }

    /** 显示空页面，可以传入EmptyView */
    open suspend fun showEmptyPage(view: View? = null) {
        stateMutex.withLock(pageState) {
            if (pageState == 2) {
                return
            } else {
                pageState = 2
            }
            currentView?.visibility = View.INVISIBLE
            // Same precedence as showErrorPage: a passed view first, then the cached empty view,
            // then a newly created one.
            currentView = view ?: emptyView ?: createEmptyView().apply {
                setOnClickListener(this@DynamicFragment)
                emptyView = this
            }
            updatePage()
        }
    }

}
