package com.quadera.shangjia.activity.message

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.refresh.api.RefreshLayout
import app.util.DataSource
import app.util.bindAutoPager
import app.util.runAutoPager
import com.quadera.lib.activity.DynamicFragment
import com.quadera.shangjia.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 消息中心一页：下拉刷新、上拉加载更多的分页列表；没有条目时显示空页面，请求失败时显示错误页面
 */
abstract class MessagePageFragment<T> : DynamicFragment(), DataSource {

    private val pageSize = 10

    /** 已加载的条目，适配器直接显示这个列表 */
    private val loaded = ArrayList<T>()

    /** One page from the server: its items and the total, or null when the request failed. */
    protected abstract suspend fun fetch(page: Int, pageSize: Int): Pair<List<T>, Int>?

    protected abstract fun createAdapter(items: List<T>): RecyclerView.Adapter<*>

    protected abstract val emptyText: String

    override fun createMainLayout(): Int = R.layout.fragment_message_list

    override val refreshLayout: RefreshLayout?
        get() = view?.findViewById<SmartRefreshLayout>(R.id.UI_Refresh)

    override suspend fun loadData() = runAutoPager(this)

    override suspend fun reloadData() = runAutoPager(this)

    override fun refreshPage() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = createAdapter(loaded)
        requireView().findViewById<SmartRefreshLayout>(R.id.UI_Refresh).bindAutoPager(this, this)
    }

    override suspend fun loadNext(page: Int): Boolean {
        val next = fetch(page, pageSize)
        if (next == null) {
            showErrorPage()
            return false
        } else if (next.first.isEmpty()) {
            showEmptyPage()
            return false
        }
        loaded.clear()
        loaded.addAll(next.first)
        showContentPage()
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter?.notifyDataSetChanged()
        return loaded.size < next.second
    }

    override suspend fun loadPrevious(page: Int): Boolean {
        val next = fetch(page, pageSize)
        if (next == null || next.first.isEmpty()) {
            return false
        }
        // 新的一页接在已加载的条目后面
        loaded.addAll(next.first)
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter?.notifyDataSetChanged()
        return loaded.size < next.second
    }

    override fun createEmptyView(): View {
        val view = super.createEmptyView()
        view.findViewById<TextView>(R.id.UI_EmptyPage_Text).text = emptyText
        view.findViewById<TextView>(R.id.UI_EmptyPage_Hint).text = "点击空白处可刷新页面"
        return view
    }
}
