/*
 * Checks the statistics screen after one paid but undelivered order, comparing today's spend and
 * this month's consumption, top-up, refund and counts with what the server reports.
 */
package com.quadera.shangjia.activity.user

import android.widget.TextView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.order.add.signInWithNewOrder
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataActivityTest : StandInServerTest() {
    @Test
    fun todaysAndThisMonthsFigures() {
        val order = signInWithNewOrder()
        call { ServerApi.orderSubmitPay(arrayOf(order), "123456", false) }
        val board = Robolectric.buildActivity(DataActivity::class.java).setup().get()
        fun text(id: Int) = board.findViewById<TextView>(id)?.text?.toString()
        // Waits on the one figure that depends on the payment, then reads the others; the order
        // costs 8.00, shown as both today's and this month's consumption.
        waitUntil { text(R.id.UI_TodayConsumeMoney) == "8.00" }
        // the paid order is not delivered yet; the opening balance is this month's top-up
        assertEquals(listOf("0", "8.00", "500.00", "0.00", "0", "0"), listOf(R.id.UI_TodayComplateMoney, R.id.UI_ConsumeMoney,
            R.id.UI_TopUpMoney, R.id.UI_RefundMoney, R.id.UI_MonthComplateNum, R.id.UI_MonthCancelNum).map { text(it) })
    }
}
