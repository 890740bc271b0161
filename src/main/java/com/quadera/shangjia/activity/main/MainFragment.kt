/*
 * Shows a paged list of orders in one state, fetched from ServerApi and cached in currentOrder,
 * which feeds the OrderAdapter. The paging helpers runAutoPager and bindAutoPager drive loadNext
 * and loadPrevious. Each fetched page passes through updateOrderList, which replaces the cache and
 * the adapter items only when hash codes differ. If a page arrives before refreshPage creates the
 * adapter, only the cache changes, and refreshPage later builds the adapter from it. Cancelling an
 * order may take two server calls with a user confirmation between them.
 */
package com.quadera.shangjia.activity.main

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quadera.lib.activity.DynamicFragment
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.manage.OrderDetailActivity
import com.quadera.shangjia.adapter.OrderAdapter
import com.quadera.shangjia.bean.OrderBean
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.refresh.api.RefreshLayout

import app.net.request.ServerApi
import app.util.DataSource
import app.util.ScaleUtils
import app.util.bindAutoPager
import app.util.print
import app.util.runAutoPager
import app.util.toast

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * orderState defaults to 2 and is passed unchanged as the state filter in both getOrders calls.
 */
class MainFragment(private val orderState: Int = 2) : DynamicFragment(), DataSource {

    private val pageSize = 10

    /**
     * 当前缓存中的订单。
     * */
    private var currentOrder: OrderBean? = null

    /**
     * 初始化数据。
     * */
    override suspend fun loadData() {
    }

    /**
     * Checks isAdded every 16 ms and has no timeout, so it suspends for as long as the fragment
     * stays detached.
     */
    suspend fun waitUntilAdded() {
        while (!isAdded) {
            delay(16)
        }
    }

    /**
     * 等待页面添加完成后重新加载数据。
     * */
    fun reloadWhenAdded() {
        launch {
            waitUntilAdded()
            runAutoPager(this@MainFragment)
        }
    }

    override fun createEmptyView(): View {
        val view = super.createEmptyView()
        // The scaled negative top padding pulls the empty-page content up from its laid-out
        // position.
        view.setPadding(view.paddingLeft, ScaleUtils.scaleInt(-100), view.paddingRight, view.paddingBottom)
        view.findViewById<ImageView>(R.id.UI_EmptyPage_Image).setImageResource(R.drawable.order_empty)
        view.findViewById<TextView>(R.id.UI_EmptyPage_Text).text = "暂无订单"
        view.findViewById<TextView>(R.id.UI_EmptyPage_Hint).text = "点击空白处可刷新页面"
        return view
    }

    /**
     * 重新加载全部数据
     * */
    override suspend fun reloadData() {
        runAutoPager(this)
    }

    /**
     * 刷新页面 UI 截面
     * */
    override fun refreshPage() {
        requireView().findViewById<SmartRefreshLayout>(R.id.UI_Refresh).bindAutoPager(this, this)
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = ScaleUtils.scaleInt(10)
                outRect.right = ScaleUtils.scaleInt(10)
                outRect.top = ScaleUtils.scaleInt(10)
                // Only the last item gets the 80-unit bottom gap, and adapter is read when the
                // layout runs; with 5 items, position 4 plus 1 equals itemCount 5.
                if (parent.getChildAdapterPosition(view) + 1 == adapter?.itemCount) {
                    outRect.bottom = ScaleUtils.scaleInt(80)
                }
            }
        })
        // Starts from any already cached order, so a page loaded earlier still shows.
        val adapter = OrderAdapter(currentOrder?.items, activity!!)
        this.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.UI_RecyclerView).adapter = adapter
        adapter.setItemClickListener { orderCode, position ->
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderCode", orderCode)
            startActivity(intent)
        }
        // The first cancel attempt sends user type "0".
        adapter.setOperationListener { orderCode ->
            cancelOrder(orderCode, "0")
        }
    }

    private fun cancelOrder(
        orderCode: String,
        userType: String
    ) {
        launch {
            val response = ServerApi.orderCancel(orderCode, userType, false)
            // Code 20011 shows the server message for confirmation, and code 0 reloads the list.
            // Any other code is ignored without feedback.
            when(response.errorCode) {
                20011 -> showCancelConfirm(orderCode, response.message!!)
                0 -> {
                    toast("订单取消成功")
                    runAutoPager(this@MainFragment)
                }
            }
        }
    }

    private fun showCancelConfirm(orderCode: String, content: String) {
        ConfirmDialog(activity!!).apply {
            setTitleText("取消订单提示")
            setContent(content)
            setLeftButton("确定取消") {
                dismiss()
                // Confirming retries with user type "1", and that call goes through the same
                // response handling.
                cancelOrder(orderCode, "1")
            }
            setRightButton("暂不取消") {
                dismiss()
            }
            show()
        }
    }

    override fun createMainLayout(): Int
        = R.layout.fragment_order_list

    override val refreshLayout: RefreshLayout?
        get() = view?.findViewById<SmartRefreshLayout>(R.id.UI_Refresh)

    /**
     * 加载当前页面上一页的数据。
     * @param page 当前页面上一页
     * @return 上一页是否有更多数据。
     * */
    override suspend fun loadPrevious(page: Int): Boolean {
        // 从服务端获取数据
        val next = ServerApi.getOrders(
            "3", orderState, null, page, pageSize, null, null, false
        ).data
        // 没有数据时不再继续加载
        if (next == null || next.items.isEmpty()) {
            return false
        }
        // 将缓存数据添加进去
        next.items.addAll(0, currentOrder!!.items)
        // 更新订单列表
        updateOrderList(next)
        // Cached items go before the fetched ones, so currentOrder must not be null here. With 10
        // cached, 10 fetched and a total of 25, 20 < 25 returns true.
        return next.items.size < next.total
    }

    private suspend fun updateOrderList(order: OrderBean) {
        // A null cache counts as hash 0. An equal hash skips the update, so the content page, the
        // cache and the adapter all stay unchanged.
        val isSame = (currentOrder?.hashCode() ?: 0) == order.hashCode()
        if (isSame) {
            // 订单内容一致，不需要进行重新绘制。
            return
        }
        "订单列表已更新".print()
        showContentPage()
        currentOrder = order
        adapter?.setItems(order.items)
    }

    /**
     * Assigned in refreshPage, and both readers tolerate null.
     */
    private var adapter: OrderAdapter? = null

    /**
     * 加载当前页面的下一页数据。
     * @param page 当前页面的下一页
     * @return 下一页是否依然有更多数据。
     * */
    override suspend fun loadNext(page: Int): Boolean {
        // 从服务端获取当前页面的数据
        val next = ServerApi.getOrders(
            "3", orderState, null, page, pageSize, null, null, false
        ).data
        // The fetched page replaces the cache instead of being appended. Null data shows the error
        // page, an empty page shows the empty view, and both return false to stop paging.
        if (next == null) {
            // 如果返回的数据为 null，直接显示请求错误
            showErrorPage()
            return false
        } else if (next.items.isEmpty()) {
            // 如果没有下一页数据，直接显示没有下一页数据的提示
            showEmptyPage()
            return false
        }
        // 更新订单列表
        updateOrderList(next)
        // 返回下一页是否还有更多数据
        return next.items.size < next.total
    }

}
