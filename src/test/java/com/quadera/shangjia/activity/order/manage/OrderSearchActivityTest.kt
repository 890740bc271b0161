/*
 * Exercises the order search screen. A keyword narrows the signed-in store's orders to the
 * matching receiver, and a date range with no keyword lists every order of those days. A search
 * with neither a keyword nor both dates is refused with a toast before any result fragment is
 * added.
 */
package com.quadera.shangjia.activity.order.manage

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OrderSearchActivityTest : OrdersTest() {

    @Test
    fun searchByKeywordThenByDates() {
        newOrder("王小明")
        newOrder("李四")
        val screen = open<OrderSearchActivity>().get()
        screen.findViewById<EditText>(R.id.UI_SearchEt).setText("王小明")
        screen.findViewById<View>(R.id.UI_OrderSearch).performClick()
        // Only the order to the matching receiver name is listed; waitUntil polls because the
        // result comes back from the server asynchronously.
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 1 }

        // no keyword, today's date range: both orders, in the same result fragment
        val today = SimpleDateFormat("yyyy.MM.dd").format(Date())
        // The keyword is cleared so that only the dates filter; both fields get the yyyy.MM.dd
        // form the screen's time fields use.
        screen.findViewById<EditText>(R.id.UI_SearchEt).setText("")
        screen.findViewById<TextView>(R.id.UI_StartTime).text = today
        screen.findViewById<TextView>(R.id.UI_EndTime).text = today
        screen.findViewById<View>(R.id.UI_OrderSearch).performClick()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_OrderRecyclerView)?.adapter?.itemCount == 2 }
        assertEquals(1, screen.supportFragmentManager.fragments.size)
    }

    @Test
    fun searchNeedsAKeywordOrBothDates() {
        val screen = open<OrderSearchActivity>().get()
        // Only the start date is set and the keyword is empty, so neither accepted condition
        // holds.
        screen.findViewById<TextView>(R.id.UI_StartTime).text = "2024.01.01"
        screen.findViewById<View>(R.id.UI_OrderSearch).performClick()
        assertEquals("请输入搜索关键字或选择搜索日期", ShadowToast.getTextOfLatestToast())
        // No result fragment is added when the search is refused.
        assertEquals(0, screen.supportFragmentManager.fragments.size)
    }
}
