/*
 * Tests of the order detail screen, which swaps fragments in FL_Content by order state. A map
 * fragment is shown while the order runs, and a finish fragment once it is done or cancelled. The
 * server's rider is stepped forward explicitly. The map's location button is what refetches the
 * order, so every step is followed by a click and a wait for the new text. Other tests walk the
 * bottom sheet rows, the price detail and progress dialogs, cancelling, and the customer service
 * call.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.PriceExplainActivity
import com.quadera.shangjia.activity.waitUntil
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest : OrdersTest() {

    /**
     * The fragment currently in the content container, read again after each state change because
     * it is replaced rather than updated.
     */
    private fun OrderDetailActivity.fragment() = supportFragmentManager.findFragmentById(R.id.FL_Content)

    @Test
    fun runningOrderFollowsTheRiderOnTheMapUntilFinished() {
        val code = newOrder()
        val detail = open<OrderDetailActivity>("orderCode" to code).get()
        val root = detail.window.decorView
        root.waitText(R.id.UI_Title, "等待接单")
        assertTrue(detail.fragment() is OrderMapFragment)

        // each rider step on the server, then the map's location button fetches the order again
        // (配送中: 20 minutes plus 3 a km, 2.6 km)
        val expected = listOf("已接单" to "后取件", "已就位" to "等待中", "配送中" to "约27分钟后送达")
        // Each pair is the state label and the title expected after one more rider step; the last
        // follows 20 + 3 × 2.6 = 27.8 minutes, shown as 约27分钟.
        for ((state, window) in expected) {
            server.riderStep(code)
            root.findViewById<View>(R.id.UI_Location).performClick()
            root.waitText(R.id.UI_OrderState, state)
            root.waitText(R.id.UI_Title, window)
        }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.UI_RiderInfo).visibility)
        // each press moves the camera and restarts the one delivery countdown, adding no other
        repeat(2) { root.findViewById<View>(R.id.UI_Location).performClick() }
        val map = detail.fragment() as OrderMapFragment
        // Exactly one active child of the fragment's scope shows that each press cancelled the
        // previous countdown.
        waitUntil { map.coroutineContext[Job]!!.children.count { it.isActive } == 1 }

        // the rider's phone in a dial intent
        root.findViewById<View>(R.id.UI_RiderCall).performClick()
        // The right button confirms the call prompt.
        latestDialog().tap(right = true)
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial URI carries the rider's number from the server; only its tel: prefix and first
        // digits are checked.
        assertTrue(dial.data.toString().startsWith("tel:139"))

        server.riderStep(code)
        root.findViewById<View>(R.id.UI_Location).performClick()
        // The fourth step finishes the order, so the screen swaps to the finish fragment.
        waitUntil { detail.fragment() is OrderFinishFragment }
        root.waitText(R.id.UI_OrderDoneEvaluation, "评价订单")
    }

    @Test
    fun detailRowsPriceDetailAndProgress() {
        val code = newOrder()
        val detail = open<OrderDetailActivity>("orderCode" to code).get()
        val rows = detail.window.decorView.also { it.waitText(R.id.UI_OrderState, "待接单") }
            .findViewById<RecyclerView>(R.id.UI_BottomSheet_RecyclerView)
        val adapter = rows.adapter!!
        // Every row is bound into a fresh holder of view type 0 instead of read from the laid-out
        // list, so off-screen rows are checked too.
        val row = (0 until adapter.itemCount).map { adapter.createViewHolder(rows, 0).apply { adapter.bindViewHolder(this, it) }.itemView }
        // Finds a row by its key label; first throws if none matches.
        fun value(key: String) = row.first { it.findViewById<TextView>(R.id.UI_Key).text == key }
        assertEquals(code, value("订单编号").findViewById<TextView>(R.id.UI_Value).text.toString())
        assertEquals("钱包支付", value("支付方式").findViewById<TextView>(R.id.UI_Value).text.toString())

        // 订单总价 → 价格明细 → 价格说明
        value("订单总价").findViewById<View>(R.id.UI_CopyOrderCode).performClick()
        val prices = latestDialog(R.id.UI_OrderPriceDetailRv)
        // Waits for at least two price lines before following the explanation link.
        waitUntil { prices.findViewById<RecyclerView>(R.id.UI_OrderPriceDetailRv).adapter?.itemCount ?: 0 >= 2 }
        prices.findViewById<View>(R.id.UI_OrderPriceDetail).performClick()
        assertEquals(PriceExplainActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        // the order's progress, newest first: paid is the current step, only submitted is drawn done
        detail.findViewById<View>(R.id.UI_OrderState).performClick()
        val steps = latestDialog(R.id.UI_OrderProgresslRv).findViewById<RecyclerView>(R.id.UI_OrderProgresslRv)
        // Six progress steps are expected.
        waitUntil { steps.adapter?.itemCount == 6 }
        val states = (0 until 6).map { i -> steps.adapter!!.let { a -> a.createViewHolder(steps, 0).apply { a.bindViewHolder(this, i) } }
            .itemView.findViewById<TextView>(R.id.UI_TimeLineState) }
        // Filtering the states by colour finds exactly one step drawn in orange-red.
        assertEquals(listOf("订单已提交"), states.filter { it.currentTextColor == detail.getColor(R.color.orangeRed) }.map { it.text.toString() })

        // a row reused for another step looks as a new row for that step does
        val adapter2 = steps.adapter!!
        fun look(row: RecyclerView.ViewHolder) = row.itemView.let {
            listOf(it.findViewById<TextView>(R.id.UI_TimeLineState).currentTextColor, it.findViewById<TextView>(R.id.UI_TimeLineState).textSize,
                it.findViewById<View>(R.id.UI_TimeLineTime).visibility)
        }
        val reused = adapter2.createViewHolder(steps, 0)
        // Indices 0 to 5 and back rebind one holder in both directions, so any look a bind leaves
        // behind would differ from a fresh holder bound to the same step.
        for (i in (0 until 6) + (5 downTo 0)) {
            adapter2.bindViewHolder(reused, i)
            assertEquals(look(adapter2.createViewHolder(steps, 0).apply { adapter2.bindViewHolder(this, i) }), look(reused))
        }
    }

    @Test
    fun cancelAsksTheServersQuestionFirst() {
        val code = newOrder()
        val detail = open<OrderDetailActivity>("orderCode" to code).get()
        val root = detail.window.decorView.also { it.waitText(R.id.UI_OrderState, "待接单") }
        root.findViewById<View>(R.id.UI_OrderCancel).performClick()
        val ask = latestDialog()
        // The question text comes from the server, so it is awaited on the dialog's own window.
        ask.window!!.decorView.waitText(R.id.UI_DialogContent, "确定取消吗")
        ask.tap(right = false) // 确定取消
        waitUntil { detail.fragment() is OrderFinishFragment }
        // The finish page shows the merchant-cancel reason.
        root.waitText(R.id.UI_OrderReason, "商户取消订单")
    }

    @Test
    fun customerServiceNumberIsDialled() {
        val detail = open<OrderDetailActivity>("orderCode" to newOrder()).get()
        detail.window.decorView.waitText(R.id.UI_OrderState, "待接单")
        // The action bar's end button opens the call prompt.
        detail.findViewById<View>(R.id.UI_ActionBar_End).performClick()
        latestDialog().tap(right = true)
        assertEquals("tel:0571-00000000", shadowOf(detail).nextStartedActivity.data.toString())
    }
}
