/*
 * Tests of the order list: status tabs, pages of 10 orders plus a footer row, date headers drawn
 * as item decorations, and a footer button that appends older orders up to a year back. Orders are
 * created through the OrdersTest helpers. The list is then driven with SmartRefreshLayout's
 * autoLoadMore and autoRefresh. Adapter counts are awaited because each load is asynchronous.
 * Other tests cover loading again after a refresh, retrying a failed page, rebinding a reused row,
 * and the empty tab.
 */
package com.quadera.shangjia.activity.order.manage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.refresh.constant.RefreshState
import app.util.ScaleUtils
import com.github.kittinunf.fuel.core.FuelManager
import com.google.android.material.tabs.TabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderManagerActivityTest : OrdersTest() {

    @Test
    fun tabsPageTheOrdersUnderDateHeadersAndSwitchToOlderOnes() {
        // Eleven orders, so the first page of 10 leaves one for the next; the first one is
        // cancelled for the cancelled tab.
        val codes = List(11) { newOrder("客户$it") }
        call { ServerApi.orderCancel(codes[0], "1", false) }
        val screen = open<OrderManagerActivity>().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 11 } // 10 orders, the footer
        val list = screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)
        // one day: a date header above the first row only
        waitUntil { list.childCount > 1 }
        val lm = list.layoutManager!!
        // The first row's top decoration holds the date header, 50 scaled units; a later row of
        // the same day gets only the 10-unit gap.
        assertEquals(ScaleUtils.scaleInt(50), lm.getTopDecorationHeight(list.getChildAt(0)))
        assertEquals(ScaleUtils.scaleInt(10), lm.getTopDecorationHeight(list.getChildAt(1)))

        // the next page, then the footer appends the older orders (up to a year): the seeded one from four months ago
        screen.findViewById<SmartRefreshLayout>(R.id.UI_Refresh).autoLoadMore()
        // 11 becomes 12: the eleventh order is added before the footer.
        waitUntil { list.adapter?.itemCount == 12 }
        list.scrollToPosition(11)
        waitUntil { list.findViewById<TextView>(R.id.UI_LoadMore)?.visibility == View.VISIBLE }
        list.findViewById<View>(R.id.UI_LoadMore).performClick()
        // 13: the seeded older order is appended.
        waitUntil { list.adapter?.itemCount == 13 }

        // 已取消: the one cancelled order; a row opens its detail
        val tabs = screen.findViewById<TabLayout>(R.id.UI_OrderManagerTab)
        // Tab index 3 is the cancelled tab, which holds one order plus the footer, 2 items in all.
        tabs.getTabAt(3)!!.select()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 2 }
        val cancelled = screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)
        // Both rows must be laid out before the first one is clicked.
        waitUntil { cancelled.childCount == 2 }
        cancelled.getChildAt(0).performClick()
        assertEquals(codes[0], shadowOf(screen).nextStartedActivity.getStringExtra("orderCode"))
    }

    /** Eleven orders, the list showing the first page (10 orders, the footer): its pull layout and its row count. */
    private fun twoPagesOfOrders(): Pair<SmartRefreshLayout, () -> Int?> {
        repeat(11) { newOrder("客户$it") }
        val screen = open<OrderManagerActivity>().get()
        // A lambda, so each call reads the current list's adapter afresh.
        val rows = { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount }
        waitUntil { rows() == 11 }
        return screen.findViewById<SmartRefreshLayout>(R.id.UI_Refresh) to rows
    }

    @Test
    fun pullingUpAfterARefreshLoadsTheNextPageAgain() {
        val (refresh, rows) = twoPagesOfOrders()
        refresh.autoLoadMore()
        waitUntil { rows() == 12 }
        refresh.autoLoadMore() // all loaded: no more data
        waitUntil { refresh.state == RefreshState.None }
        // Refreshing drops back to the first page (11 items), after which load-more must fetch
        // page two again rather than stay marked as finished.
        refresh.autoRefresh()
        waitUntil { rows() == 11 }
        refresh.autoLoadMore()
        waitUntil { rows() == 12 }
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgain() {
        val (refresh, rows) = twoPagesOfOrders()
        // Port 1 on loopback refuses the connection, so this pull fails with the network error
        // toast.
        FuelManager.instance.basePath = "http://127.0.0.1:1" // no server for this pull
        refresh.autoLoadMore()
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络异常" && refresh.state == RefreshState.None }
        // Restoring the server address lets the retry of the same page succeed.
        FuelManager.instance.basePath = server.baseUrl()
        refresh.autoLoadMore()
        waitUntil { rows() == 12 }
    }

    @Test
    fun aRunningOrderTakesNoReorderButtonFromTheRowItReuses() {
        finishedOrder()
        newOrder()
        val screen = open<OrderManagerActivity>().get()
        // Three items: the two orders and the footer, with the running order first.
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 3 }
        val list = screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)
        val adapter = list.adapter!!
        // One holder bound twice, first to the finished order and then to the running one, so a
        // button left visible would show.
        val row = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(row, 1) // 已完成: 再来一单
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.UI_OrderOperation).visibility)
        adapter.bindViewHolder(row, 0) // 待接单
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.UI_OrderOperation).visibility)
    }

    @Test
    fun emptyTabOffersOlderOrdersThenSaysOneYearOnly() {
        // Another account that has no orders, so every tab starts empty.
        saveLogin(call { ServerApi.login("13800000001", "123456", false) }.data!!, "13800000001") // a store with no orders
        val screen = open<OrderManagerActivity>().get()
        // The empty page offers the older-orders button; after that search, the empty text says
        // only one year of orders is shown.
        waitUntil { screen.findViewById<View>(R.id.UI_ThreeMonthsAgoOrder)?.isShown == true }
        screen.findViewById<View>(R.id.UI_ThreeMonthsAgoOrder).performClick()
        screen.window.decorView.waitText(R.id.UI_EmptyOrderPage_Txt, "仅展示一年内订单")
    }
}
