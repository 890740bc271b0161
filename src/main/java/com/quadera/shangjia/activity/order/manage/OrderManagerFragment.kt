/*
 * Shows a paged list of orders for one order state in a pull-to-refresh RecyclerView, with a date
 * header before each run of orders created on the same day. Orders come from ServerApi.getOrders,
 * first with orderType "1"; an item click with a negative position, or the empty page's button,
 * switches to type "2". refreshOrders replaces the list and fetchNextPage appends the next page,
 * and both pass through applyOrderBean. applyOrderBean recomputes dateHeaderPositions, which the
 * item decoration reads when it draws. pageNumber and orderType are shared state that each
 * listener resets or advances before it sends a request.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.util.ScaleUtils
import app.util.resColor
import app.util.formatMillis
import app.util.print
import com.quadera.lib.activity.DynamicFragment
import com.quadera.shangjia.R
import com.quadera.shangjia.adapter.OrderManagerAdapter
import com.quadera.shangjia.bean.OrderBean
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.fragment_order.*
import kotlinx.android.synthetic.main.page_empty_order.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 订单列表
 */
class OrderManagerFragment(private val orderState: Int = 0) : DynamicFragment() {
    /**
     * 当前页码
     */
    private var pageNumber = 1
    /**
     * 每页显示的条数
     */
    private val pageSize = 10
    /**
     * The last applied response. applyOrderBean compares it by hashCode to skip repeats, and
     * fetchNextPage puts its items in front of the next page.
     */
    private var orderBean: OrderBean? = null
    /**
     * setupAdapter must assign this before applyOrderBean or the decoration use it.
     */
    private lateinit var adapter: OrderManagerAdapter
    /**
     * 订单列表类型
     */
    private var orderType: String = "1"
    override fun createMainLayout(): Int = R.layout.fragment_order

    override fun createEmptyView(): View {
        return View.inflate(context, R.layout.page_empty_order, null)
    }

    /**
     * Uses pageNumber and orderType as they currently stand, without resetting them.
     */
    override suspend fun loadData() {
        refreshOrders()
    }

    override suspend fun reloadData() {
        refreshOrders()
    }

    /**
     * Pull-to-refresh starts again from page 1 of type "1", and load-more appends the next page.
     */
    override fun refreshPage() {
        UI_Refresh.setRefreshHeader(ClassicsHeader(context))
        UI_Refresh.setRefreshFooter(ClassicsFooter(context))
        UI_Refresh.setOnRefreshListener {
            launch {
                /**重置页码*/
                pageNumber = 1
                //重置订单类型(1)
                orderType = "1"
                /**刷新页面数据*/
                refreshOrders()
                // The safe call skips finishing if the view can no longer be found after the
                // suspension.
                UI_Refresh?.finishRefresh()
            }
        }

        UI_Refresh.setOnLoadMoreListener {
            launch {
                /**加载更多数据*/
                if (fetchNextPage()) {
                    // True keeps load-more enabled; false marks the list as having no more data.
                    UI_Refresh?.finishLoadMore()
                } else {
                    UI_Refresh?.finishLoadMoreWithNoMoreData()
                }
            }
        }
        // setupAdapter runs first because the decoration's callbacks read adapter.
        setupAdapter()
        setupDateHeaders()
    }

    override suspend fun showEmptyPage(view: View?) {
        super.showEmptyPage(view)
        // Under type "1" the empty page offers the button that loads type "2"; under type "2" the
        // button is hidden.
        if (orderType == "1") {
            UI_ThreeMonthsAgoOrder.setOnClickListener(this)
        } else {
            UI_ThreeMonthsAgoOrder.visibility = View.GONE
            UI_EmptyOrderPage_Txt.text = "仅展示一年内订单"
        }
    }

    /**
     * @Event 条目点击
     * */
    private fun setupAdapter() {
        // Passes whatever items are loaded at this point, which may be null. activity!! throws if
        // the fragment is not attached.
        adapter = OrderManagerAdapter(orderBean?.items, activity!!)

        UI_OrderRecyclerView.layoutManager = LinearLayoutManager(context)

        UI_OrderRecyclerView.adapter = adapter
        adapter.setOnItemClick {
            // A non-negative value is an item index, and any negative value asks for type "2"
            // orders.
            if (it >= 0) {
                // Assumes a bean has already been applied, because orderBean!! throws otherwise.
                val item = orderBean!!.items[it]

                val intent = Intent(context, OrderDetailActivity::class.java)
                intent.putExtra("orderCode",item.orderCode)
                startActivity(intent)
            } else {
                // fetchNextPage increments pageNumber before requesting, so resetting it to 0 here
                // asks for page 1 of type "2", appended after the items already shown.
                orderType = "2"
                pageNumber = 0

                launch {
                    /**加载更多数据*/
                    if (fetchNextPage()) {
                        UI_Refresh?.finishLoadMore()
                    } else {
                        UI_Refresh?.finishLoadMoreWithNoMoreData()
                    }

                    // After loading, the adapter's one-year flag is set and only its last position
                    // is rebound.
                    adapter.showOneYearOnly = true
                    adapter.notifyItemChanged(adapter.itemCount - 1)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Replaces the list with page 1 of type "2" instead of appending to it.
        if (v == UI_ThreeMonthsAgoOrder) {
            orderType = "2"
            pageNumber = 1
            launch {
                refreshOrders()
            }
        }
    }

    /**
     * 更新订单列表
     */
    private suspend fun refreshOrders() {
        // Sends the shared orderType and pageNumber, the constructor's orderState and the fixed
        // page size of 10.
        val response = ServerApi.getOrders(
            orderType,
            orderState,
            null,
            pageNumber,
            pageSize,
            null,
            null,
            false
        )
        val data = response.data
        if (response.isSuccess && data != null) {
            // An empty item list shows the empty page and keeps the old orderBean; a failure or
            // null data shows the error page.
            if (data.items.isNullOrEmpty()) {
                showEmptyPage()
            } else {
                applyOrderBean(data)
            }
        } else {
            showErrorPage()
        }
    }

    /**
     * 应用新的订单数据并刷新列表
     */
    private suspend fun applyOrderBean(bean: OrderBean) {
        // If a response has the same hash as the current bean, the list is not redrawn.
        if ((orderBean?.hashCode() ?: 0) == bean.hashCode()) {
            return
        }
        "订单列表已更新".print()
        orderBean = bean
        // Header positions are recomputed before the adapter gets the new items, so the decoration
        // reads positions that match the new list.
        updateDateHeaders(bean.items)
        showContentPage()
        adapter.items = bean.items
        // Set only when every order is loaded; for example 23 items with a total of 23 gives true,
        // and 20 of 23 gives false.
        adapter.loadMoreVisible = bean.items.size == bean.total
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    /**
     * Incoming arguments restart the list at page 1 of type "1".
     */
    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)
        /**重置页码*/
        pageNumber = 1
        /**重置订单类型(1)*/
        orderType = "1"
        refreshOrders()
    }

    private suspend fun fetchNextPage(): Boolean {
        // Nothing loaded yet means there is nothing to extend.
        val oldOrderBean = this.orderBean ?: return false

        if (oldOrderBean.items == null) {
            return false
        }

        // Only type "1" is bounded by total, for example 23 of 23 loaded stops here. Type "2"
        // keeps requesting until a page comes back empty.
        if (orderType == "1" && this.orderBean!!.items.size == this.orderBean!!.total) {
            //已经加载完全部数据
            return false
        }
        // Incremented before the request, so a list showing page 2 asks for page 3.
        pageNumber++

        val response = ServerApi.getOrders(
            orderType,
            orderState,
            null,
            pageNumber,
            pageSize,
            null,
            null,
            false
        )
        val data = response.data
        if (response.isSuccess && data != null) {
            if (data.items.isNotEmpty()) {
                //添加原订单条目到新条目上
                data.items.addAll(0, orderBean!!.items)
                // The merged bean holds the old items followed by the new page, so the whole list
                // and its header positions are replaced together.
                applyOrderBean(data)
            } else {
                if (orderType == "2") {
                    // An empty type "2" page changes the footer text and removes its icons, and
                    // the method still returns true.
                    UI_LoadMore?.text = "————仅展示一年内的订单————"
                    UI_LoadMore?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    return false
                }
            }
        } else {
            // A failed page is asked for again by the next load-more.
            pageNumber--
        }

        // True is also returned when the request fails and when type "2" comes back empty; false
        // only when nothing is loaded, all of type "1" is loaded, or type "1" comes back empty.
        return true
    }

    private fun setupDateHeaders() {
        // Adds side margins, reserves space above each position that starts a new day, draws those
        // headers under the items and draws a sticky header on top.
        UI_OrderRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            /**
             * 日期标题栏高度
             */
            private val headerHeight = ScaleUtils.scaleInt(50)
            // A position that starts a day gets a header-height top gap; any other position gets a
            // 10 top gap, and the last item also gets a bottom gap.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                /**
                 * 左右间隔
                 */
                outRect.left = ScaleUtils.scaleInt(10)
                outRect.right = ScaleUtils.scaleInt(10)

                if (dateHeaderPositions.contains(parent.getChildAdapterPosition(view))) {
                    //如果该位置拥有开始日期标题
                    outRect.top = headerHeight
                } else {
                    //如果该位置没有开始日期标题
                    outRect.top = ScaleUtils.scaleInt(10)
                    if (parent.getChildAdapterPosition(view) + 1 == adapter.itemCount) {
                        //如果是最后一个条目
                        outRect.bottom = ScaleUtils.scaleInt(10)
                    }
                }
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    /**获取子视图*/
                    val view = parent.getChildAt(i)
                    /**获取子视图在RecyclerView中的位置*/
                    val index = parent.getChildAdapterPosition(view)
                    if (dateHeaderPositions.contains(index)) {
                        //如果有日期标题
                        if (view.top - headerHeight > 0) {
                            /**相当于计算要绘制的日期标题框的矩形位置*/
                            val rect = Rect(view.left, view.top - headerHeight, view.right, view.top)
                            drawDateHeader(canvas, rect, index)
                        }
                    }
                }
            }

            override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // The first visible child's date is drawn pinned at the top.
                val topView = parent.getChildAt(0)
                val topViewAdapterPosition = parent.getChildAdapterPosition(topView)
                /**
                 * 获取下一个条目开头有日期标题的条目索引
                 */
                val nextItemIndex = dateHeaderPositions.firstOrNull { it > topViewAdapterPosition } ?: 0

                // Converts an adapter position to a child index. When no later header exists,
                // nextItemIndex 0 gives a negative index, getChildAt returns null and the offset
                // falls to 0.
                val nextTopView = parent.getChildAt(nextItemIndex - topViewAdapterPosition)

                val offset = (nextTopView?.top ?: 0) - headerHeight

                // With headerHeight 50 and the next header's item top at 70, offset is 20 and
                // topOffset is -30. The sticky header then slides up as the next one approaches;
                // outside 1..50 it stays at 0.
                val topOffset = if (offset < 1 || offset > headerHeight) 0 else {
                    offset - headerHeight
                }
                val rect = Rect(topView.left, topOffset, topView.right, topOffset + headerHeight)
                drawDateHeader(canvas, rect, topViewAdapterPosition)

            }
        })
    }

    /**
     * 绘制日期标题
     */
    private fun drawDateHeader(
        canvas: Canvas,
        rect: Rect,
        adapterPosition: Int
    ) {
        // Skips when the fragment is detached, when the position is negative (a view with no
        // adapter position) and when it is past the loaded items.
        val context = this.context ?: return
        if (adapterPosition < 0) {
            return
        }
        val items = adapter.items ?: return
        if (adapterPosition >= items.size) {
            return
        }
        val top = rect.top
        val left = rect.left
        val right = rect.right
        val bottom = rect.bottom

        val headerHeight = bottom - top
        val orderTime = items[adapterPosition].createTime
        //获得原始日期排除时分秒
        val originDate = orderTime.formatMillis("yyyy年MM月dd日")

        val startX = ((right - left) / 2).toFloat()

        //计算字符串在目标矩形内居中所需的x坐标
        val textWidth = paint.measureText(originDate)
        val textX = startX - textWidth / 2
        //记录矩形高度的一半
        val halfTextHeight = headerHeight / 2

        //记录矩形中心点的y坐标
        val centerY = halfTextHeight + top

        val fontMetrics = paint.fontMetrics

        //以下代码计算字符串在目标矩形居中所需的y坐标(等于矩形的中心位置坐标减去字符串一半的高度)
        val textHalfHeight = (fontMetrics.bottom - fontMetrics.top) / 2
        // Gives the baseline that centers the text vertically. With top 0 and height 50, centerY
        // is 25; with font top -16 and bottom 4, textHalfHeight is 10 and textY is 25 - 10 + 16 =
        // 31.
        val textY = centerY - textHalfHeight - fontMetrics.top
        //开始绘制
        canvas.save()
        paint.color = context.resColor(R.color.gray_background)
        // The background fills the rect before the text is drawn over it; the shared paint's color
        // is set again for each part.
        canvas.drawRect(Rect(left, top, right, bottom), paint)
        paint.color = context.resColor(R.color.color_333333)
        canvas.drawText(originDate, textX, textY, paint)
        canvas.restore()
    }

    /**
     * One paint shared by every header draw, created on first use.
     */
    private val paint: Paint by lazy {
        val paint = Paint()
        paint.textSize = ScaleUtils.scaleFloat(14f)
        paint.isAntiAlias = true
        paint
    }
    /**
     * Adapter positions where a new calendar day starts. updateDateHeaders writes them and the
     * decoration reads them.
     */
    private val dateHeaderPositions = arrayListOf<Int>()
    /**清空并重新统计每条订单开头有日期的条目的位置（以便单独显示一条日期框）*/
    private suspend fun updateDateHeaders(items: List<OrderBean.Item>?) {
        // The formatting runs on Dispatchers.Default, and applyOrderBean waits for it to finish
        // before it hands the items to the adapter.
        withContext(Dispatchers.Default) {
            dateHeaderPositions.clear()
            items?.let {
                //记录上一个条目的时间
                var lastTime = ""
                it.forEachIndexed { index, item ->
                    //格式化时间
                    val orderTime = item.createTime.formatMillis("yyyy年MM月dd日")
                    // Items dated A, A, B give positions 0 and 2, because a position is recorded
                    // only when the day changes.
                    if (orderTime != lastTime) {
                        lastTime = orderTime
                        dateHeaderPositions.add(index)
                    }
                }
            }
        }
    }
}
