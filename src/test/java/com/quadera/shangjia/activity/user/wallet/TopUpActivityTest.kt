/*
 * Tests the top-up screen: its grid of amounts, an Alipay recharge through PayTask answering
 * unpaid or paid, and the rule page. PayTask.answerPaidForTests sets how PayTask answers; one test
 * switches it to true, and unpaid resets it to false after every test, so no test inherits a paid
 * answer. topUp waits until the grid has bound row 3, so the amounts have loaded before any check.
 */
package com.quadera.shangjia.activity.user.wallet

import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.UrlProvider
import com.alipay.sdk.app.PayTask
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.order.add.balance
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.clickRow
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TopUpActivityTest : StandInServerTest() {
    @Before
    fun login() {
        signIn()
    }

    @After
    fun unpaid() = PayTask.answerPaidForTests(false)

    private fun topUp() = Robolectric.buildActivity(TopUpActivity::class.java).setup().get().apply {
        // A bound row at index 3 means at least four amounts are shown.
        waitUntil { findViewById<RecyclerView>(R.id.UI_MoneyRecyclerView)?.findViewHolderForAdapterPosition(3) != null }
    }

    @Test
    fun alipayRechargeComesBackUnpaid() {
        val top = topUp()
        assertEquals("500.00", top.findViewById<TextView>(R.id.UI_Balance).text.toString())
        val grid = top.findViewById<RecyclerView>(R.id.UI_MoneyRecyclerView)
        val second = grid.findViewHolderForAdapterPosition(1)!!.itemView
        // Row 1 offers 200 with 10.0 given on top; the gift keeps one decimal, the amount none.
        assertEquals("200", second.findViewById<TextView>(R.id.UI_TopUpMoney).text.toString())
        assertEquals("赠送10.0元", second.findViewById<TextView>(R.id.UI_GiveMoney).text.toString())
        // An amount and a pay method are both chosen before top up is clicked.
        grid.clickRow(1)
        top.click(R.id.UI_AliPayll)
        assertTrue(top.findViewById<CheckBox>(R.id.UI_AliPayCb).isChecked)
        top.click(R.id.UI_TopUp)
        // the Alipay stand-in answers "6001" (left unpaid): a cancel, which the screen only logs
        var turns = 0
        // No event marks the cancel as handled, so the condition counts 51 calls and the wait acts
        // as a fixed delay.
        waitUntil { ++turns > 50 }
        // A latest dialog with no content view, or no dialog at all, means no success tip
        // appeared.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.UI_DialogContent))
        assertEquals("500.00", balance())
    }

    @Test
    fun alipayRechargeAnsweredPaidShowsTheTip() {
        val top = topUp()
        top.click(R.id.UI_AliPayll)
        // Set after the screen has loaded and before the click, so it is this payment that is
        // answered paid.
        PayTask.answerPaidForTests(true)
        top.click(R.id.UI_TopUp)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.UI_DialogContent)?.text?.toString() == "充值成功" }
        // the stand-in server never confirms a third-party payment: the balance stays
        assertEquals("500.00", balance())
    }

    @Test
    fun theRechargeRulePage() {
        val top = topUp()
        top.click(R.id.UI_Agreement)
        val page = open<WebViewActivity>(top.next())
        // Comparing with UrlProvider.rechargeRuleUrl shows the page loaded the rule link, not just
        // any web view.
        waitUntil { shadowOf(page.mWebView).lastLoadedUrl == UrlProvider.rechargeRuleUrl }
        assertEquals("充值协议", page.findViewById<TextView>(R.id.UI_ActionBar_Title).text.toString())
    }
}
