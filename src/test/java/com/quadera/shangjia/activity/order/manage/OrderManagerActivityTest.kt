package com.quadera.shangjia.activity.order.manage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.util.ScaleUtils
import com.google.android.material.tabs.TabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderManagerActivityTest : OrdersTest() {

    @Test
    fun tabsPageTheOrdersUnderDateHeadersAndSwitchToOlderOnes() {
        val codes = List(11) { newOrder("客户$it") }
        call { ServerApi.orderCancel(codes[0], "1", false) }
        val screen = open<OrderManagerActivity>().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 11 } // 10 orders, the footer
        val list = screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)
        // one day: a date header above the first row only
        waitUntil { list.childCount > 1 }
        val lm = list.layoutManager!!
        assertEquals(ScaleUtils.scaleInt(50), lm.getTopDecorationHeight(list.getChildAt(0)))
        assertEquals(ScaleUtils.scaleInt(10), lm.getTopDecorationHeight(list.getChildAt(1)))

        // the next page, then the footer switches to the older orders (up to a year)
        screen.findViewById<SmartRefreshLayout>(R.id.UI_Refresh).autoLoadMore()
        waitUntil { list.adapter?.itemCount == 12 }
        list.scrollToPosition(11)
        waitUntil { list.findViewById<TextView>(R.id.UI_LoadMore)?.visibility == View.VISIBLE }
        list.findViewById<View>(R.id.UI_LoadMore).performClick()
        list.waitText(R.id.UI_LoadMore, "仅展示一年内的订单")

        // 已取消: the one cancelled order; a row opens its detail
        val tabs = screen.findViewById<TabLayout>(R.id.UI_OrderManagerTab)
        tabs.getTabAt(3)!!.select()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 2 }
        val cancelled = screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)
        waitUntil { cancelled.childCount == 2 }
        cancelled.getChildAt(0).performClick()
        assertEquals(codes[0], shadowOf(screen).nextStartedActivity.getStringExtra("orderCode"))
    }

    @Test
    fun emptyTabOffersOlderOrdersThenSaysOneYearOnly() {
        val screen = open<OrderManagerActivity>().get()
        waitUntil { screen.findViewById<View>(R.id.UI_ThreeMonthsAgoOrder)?.isShown == true }
        screen.findViewById<View>(R.id.UI_ThreeMonthsAgoOrder).performClick()
        screen.window.decorView.waitText(R.id.UI_EmptyOrderPage_Txt, "仅展示一年内订单")
    }
}
