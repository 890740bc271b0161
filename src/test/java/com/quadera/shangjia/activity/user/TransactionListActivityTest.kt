/*
 * Tests the wallet's transaction list. Its tabs split consumption from other records, and each
 * record row opens RecordDetailActivity with its recordType. A payment's detail names its order.
 * Consumption loads ten records a page under a month label whose picker filters the list again.
 */
package com.quadera.shangjia.activity.user

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import app.util.formatMillis
import com.google.android.material.tabs.TabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.order.add.signInWithNewOrder
import com.quadera.shangjia.activity.register.clickRow
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.register.withText
import com.quadera.shangjia.activity.user.wallet.RecordDetailActivity
import com.quadera.shangjia.activity.user.wallet.signIn
import com.quadera.shangjia.activity.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TransactionListActivityTest : StandInServerTest() {

    private fun transactions() = Robolectric.buildActivity(TransactionListActivity::class.java).setup().get()

    /**
     * Gives -1 while the list or its adapter is missing, so a wait for a count never matches
     * early.
     */
    private fun TransactionListActivity.rows(): Int = findViewById<RecyclerView>(R.id.UI_RecyclerView)?.adapter?.itemCount ?: -1

    @Test
    fun recordsByTypeAndARecordsDetail() {
        // The wallet test kit's signIn; the store starts with only its opening top-up.
        signIn()
        val list = transactions()
        // no consumption yet; the opening balance is the one top-up
        waitUntil { list.window.decorView.withText("暂无消费记录") != null }
        // The second tab lists the top-up.
        list.findViewById<TabLayout>(R.id.UI_Tab).getTabAt(1)!!.select()
        waitUntil { list.window.decorView.withText("余额充值") != null }
        // The current month's label, in the yyyy年MM月 form; the !! fails the test if it is missing.
        list.window.decorView.withText(System.currentTimeMillis().formatMillis("yyyy年MM月"))!!
        // Row 0 is the month label and row 1 the top-up record.
        list.findViewById<RecyclerView>(R.id.UI_RecyclerView).clickRow(1)
        val detailIntent = list.next()
        assertEquals(2, detailIntent.getIntExtra("recordType", 0))
        val detail = open<RecordDetailActivity>(detailIntent)
        waitUntil { detail.findViewById<TextView>(R.id.UI_TotalMoney)?.text.toString() == "+500.00" }
        val rows = detail.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Waiting for position 2 makes sure all three rows are laid out before their texts are
        // searched.
        waitUntil { rows.findViewHolderForAdapterPosition(2) != null }
        assertEquals(3, rows.adapter!!.itemCount)
        rows.withText("充值来源")!!
        rows.withText("余额充值")!!
        rows.withText("编号")!!
    }

    @Test
    fun aPaymentsDetailNamesItsOrder() {
        val order = signInWithNewOrder()
        call { ServerApi.orderSubmitPay(arrayOf(order), "123456", false) }
        val list = transactions()
        // Two rows: the month label and the one payment.
        waitUntil { list.rows() == 2 }
        list.findViewById<RecyclerView>(R.id.UI_RecyclerView).clickRow(1)
        val detail = open<RecordDetailActivity>(list.next())
        waitUntil { detail.findViewById<RecyclerView>(R.id.UI_RecyclerView)?.withText(order) != null }
    }

    @Test
    fun consumptionPagesByTenAndTheMonthLabelFiltersByMonth() {
        repeat(11) {
            val order = signInWithNewOrder()
            call { ServerApi.orderSubmitPay(arrayOf(order), "123456", false) }
        }
        val list = transactions()
        // a month label and the first ten payments
        waitUntil { list.rows() == 11 }
        list.findViewById<SmartRefreshLayout>(R.id.UI_Refresh).autoLoadMore()
        waitUntil { list.rows() == 12 }
        list.findViewById<RecyclerView>(R.id.UI_RecyclerView).clickRow(0)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // the picker offers the months from the store's opening to now: this month, from its first page again
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确认")!!.performClick()
        // After the picker is confirmed the list reloads from page one, so it is back to the label
        // plus ten.
        waitUntil { list.rows() == 11 }
    }
}
