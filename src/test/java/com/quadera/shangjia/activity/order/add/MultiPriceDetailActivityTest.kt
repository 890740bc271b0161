/*
 * Tests of the multi-order price breakdown screen, which takes all its data from intent extras: a
 * total, the sender, the receivers, and the breakdowns as one JSON string. The main test builds
 * real extras by asking the server to calculate two orders for the same customer. It then checks
 * the displayed total, the second order's title and one of its price lines. It also checks that
 * the explain button passes every receiver on. The failure test gives unparseable JSON and expects
 * the error page in place of the content.
 */
package com.quadera.shangjia.activity.order.add

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.GsonProvider
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.PriceListDescBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiPriceDetailActivityTest : StandInServerTest() {

    /**
     * Builds, starts and resumes the activity with the given intent and returns it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MultiPriceDetailActivity::class.java, intent).setup().get()

    @Test
    fun eachReceiverGetsItsBreakdown() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val store = call { ServerApi.getAddressList(1, false) }.data!!.data[0]
        val customer = call { ServerApi.getAddressList(2, false) }.data!!.data[0]
        // Two receivers built from one customer address; they differ only in the mapped value 1 or
        // 2, which also labels them 1号 and 2号.
        val receivers = arrayListOf(1, 2).map {
            OrderCalcRequestBean(customer.adCode, customer.latitude, customer.longitude, "0", it, "1", 5, "${it}号",
                customer.address, customer.name, customer.phone, null, 0.0, 0.0, null, "餐饮")
        }
        // The server calculates from the store's coordinates and adCode, returning one price
        // breakdown per receiver.
        val calc = call { ServerApi.orderCalculate(store.latitude, store.longitude, store.adCode, receivers, false) }.data!!
        // as AddOrderActivity hands them over: the breakdowns as one JSON string
        val desc = PriceListDescBean(ArrayList(calc.price.map { PriceListDescBean.PriceDescListBean(it.desc) }))
        // The total extra is a fixed string, not the calculated sum, so the check shows the screen
        // displays what it is given with 元 appended.
        val screen = open(Intent().putExtra("totalPrice", "17.80").putExtra("sender", store)
            .putParcelableArrayListExtra("receiver", ArrayList(receivers)).putExtra("priceDesc", GsonProvider.gson.toJson(desc)))
        waitUntil { screen.isContentShowing() }

        assertEquals("17.80元", screen.findViewById<TextView>(R.id.UI_Order_TotalPrice).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.UI_Recycler)
        // Position 1 is the second receiver, titled 第2单, so numbering starts at 1.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("第2单", second.findViewById<TextView>(R.id.UI_Item_Title).text.toString())
        val lines = second.findViewById<LinearLayout>(R.id.UI_Item_Content)
        // Child 1 of the content rows is the second price line of that breakdown.
        assertEquals("专人专送", lines.getChildAt(1).findViewById<TextView>(R.id.UI_OrderPriceName).text.toString())

        screen.findViewById<TextView>(R.id.UI_ActionBar_End).performClick()
        // The explain screen receives a Params holding both receivers that were passed in.
        val explain = shadowOf(screen).nextStartedActivity.getParcelableExtra<PriceExplainActivity.Params>("params")!!
        assertEquals(2, explain.receiver.size)
    }

    @Test
    fun breakdownThatDoesNotParseShowsTheErrorPage() {
        // No other extras are needed; parsing the breakdown alone fails.
        val screen = open(Intent().putExtra("priceDesc", "not json"))
        val error = screen.getString(R.string.page_error)
        // The error text is searched in the whole window, because it replaces the content rather
        // than sitting in a known view.
        waitUntil { shadowOf(screen.window.decorView).innerText().contains(error) }
        assertTrue(!screen.isContentShowing())
    }
}
