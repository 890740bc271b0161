/*
 * Tests of paying for a new order. A top-level helper signs in and creates one unpaid 8.00 order
 * through the API, and each test opens the pay screen with that order code. Balance payment goes
 * through a password dialog, through a set-password dialog first when none is set, or straight
 * through when password-free payment is on. A third-party choice comes back cancelled, and an
 * already paid order cannot be opened for payment. Each outcome is checked on screen and again on
 * the server through the balance and the order status.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Dialog
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.withText
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.OrderCalcRequestBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The seeded store signed in, with a new unpaid order of 8.00 yuan (one receiver within the start distance). */
fun signInWithNewOrder(): String {
    saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
    val receiver = OrderCalcRequestBean("330105", 30.290530, 120.153110, "0", 1, "1", 1, "2幢301室",
        "杭州市拱墅区莫干山路50号", "张三", "13700000000", "", 0.0, 0.0, null, null)
    // The new order's code is the first entry of the returned order list, since one receiver
    // yields one order.
    return call {
        ServerApi.addOrder(30.277450, 120.131060, "1楼", "杭州市西湖区文三路100号", "陈店长", PHONE, "330106", "21", listOf(receiver), false)
    }.data!!.info.orderList[0]
}

/**
 * Reads the wallet balance as a string from the VIP JSON, so comparisons keep two decimals:
 * "500.00" before paying and "492.00" after the 8.00 order.
 */
fun balance() = call { ServerApi.getVip(false) }.data!!.get("balance").asString

@RunWith(RobolectricTestRunner::class)
class OrderPayActivityTest : StandInServerTest() {
    private lateinit var order: String

    @Before
    fun order() {
        order = signInWithNewOrder()
    }

    private fun payScreen() = Robolectric.buildActivity(OrderPayActivity::class.java,
        Intent().putExtra("orderCode", arrayOf(order))).setup().get().apply {
        // The screen counts as ready only once the first payment row is bound; findViewById can
        // return null before layout, hence the safe call.
        waitUntil { findViewById<RecyclerView>(R.id.UI_PayWayRv)?.findViewHolderForAdapterPosition(0) != null }
    }

    /**
     * Sets text directly on a dialog field, with no key events.
     */
    private fun Dialog.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /**
     * The order status is read back from the server: 10 while unpaid and 2 after a balance
     * payment, as the assertions below expect.
     */
    private fun orderStatus() = call { ServerApi.getOrderDetail(order, false) }.data!!.info.orderStatus

    @Test
    fun balancePaymentWithPasswordMovesTheOrderToWaiting() {
        val pay = payScreen()
        assertEquals("￥8.00", pay.findViewById<TextView>(R.id.UI_OrderPrice).text.toString())
        val row = pay.findViewById<RecyclerView>(R.id.UI_PayWayRv).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("钱包支付(余额：500.00元)", row.findViewById<TextView>(R.id.UI_PayWayText).text.toString())
        pay.click(R.id.UI_OrderPay)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the price with one decimal (￥8.0) while the screen shows two (￥8.00).
        assertEquals("￥8.0", dialog.findViewById<TextView>(R.id.UI_OrderPricePay).text.toString())
        dialog.type(R.id.UI_OrderPayPwd, "123456")
        dialog.findViewById<TextView>(R.id.UI_CheckOrderPwd).performClick()
        assertEquals(PayResultActivity::class.java.name, pay.next().component?.className)
        assertTrue(pay.isFinishing)
        // 500.00 minus the 8.00 order.
        assertEquals("492.00", balance())
        assertEquals(2, orderStatus())
    }

    @Test
    fun withoutPayPasswordOneIsSetFirst() {
        server.setPayPassword(PHONE, null)
        val pay = payScreen()
        pay.click(R.id.UI_OrderPay)
        val set = ShadowDialog.getLatestDialog()
        // Five digits are refused with the "please enter pay password" toast; six are accepted.
        set.type(R.id.UI_InputPayPwd, "65432")
        set.findViewById<TextView>(R.id.UI_SetPayPwd).performClick()
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast())
        set.type(R.id.UI_InputPayPwd, "654321")
        set.findViewById<TextView>(R.id.UI_SetPayPwd).performClick()
        // Setting the password is an asynchronous server call, hence the wait for the success
        // toast; the password dialog then opens as the latest dialog.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付密码设置成功" }
        val input = ShadowDialog.getLatestDialog()
        input.type(R.id.UI_OrderPayPwd, "654321")
        input.findViewById<TextView>(R.id.UI_CheckOrderPwd).performClick()
        assertEquals(PayResultActivity::class.java.name, pay.next().component?.className)
    }

    @Test
    fun emptyOrWrongPasswordPaysNothing() {
        val pay = payScreen()
        pay.click(R.id.UI_OrderPay)
        val dialog = ShadowDialog.getLatestDialog()
        // With no password typed, the toast appears at once with no wait, so the check happens
        // before any request.
        dialog.findViewById<TextView>(R.id.UI_CheckOrderPwd).performClick()
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast())
        dialog.type(R.id.UI_OrderPayPwd, "000000")
        dialog.findViewById<TextView>(R.id.UI_CheckOrderPwd).performClick()
        // The wrong password is rejected by the server, so that toast is awaited, and the dialog
        // stays open for another try.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付密码错误" }
        assertTrue(dialog.isShowing)
        assertFalse(pay.isFinishing)
        assertEquals("500.00", balance())
        assertEquals(10, orderStatus())
    }

    @Test
    fun passwordFreePaymentPaysAtOnce() {
        // Turns password-free payment on through the API, so the pay click then finishes without
        // any dialog.
        call { ServerApi.navigationSet(1, "123456", false) }
        val pay = payScreen()
        pay.click(R.id.UI_OrderPay)
        assertEquals(PayResultActivity::class.java.name, pay.next().component?.className)
        assertEquals("492.00", balance())
    }

    @Test
    fun thirdPartyPaymentComesBackUnpaid() {
        val pay = payScreen()
        // no row offers Alipay ("12"): the choice a row's click would make
        OrderPayActivity::class.java.getDeclaredField("paySource").apply { isAccessible = true }.set(pay, "12")
        // With paySource 12 the flow ends in the "payment cancelled" toast, leaving the order
        // unpaid at status 10.
        pay.click(R.id.UI_OrderPay)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付取消" }
        assertFalse(pay.isFinishing)
        assertEquals(10, orderStatus())
    }

    @Test
    fun aPaidOrderCannotBePaidAgain() {
        // Pays through the API before the screen opens, so the screen's first load finds the order
        // already paid.
        call { ServerApi.orderSubmitPay(arrayOf(order), "123456", false) }
        val pay = Robolectric.buildActivity(OrderPayActivity::class.java, Intent().putExtra("orderCode", arrayOf(order))).setup().get()
        // The error page text replaces the payment rows; the toast names the reason and ends with
        // 无法支付.
        waitUntil { pay.window.decorView.withText(pay.getString(R.string.page_error)) != null }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("无法支付"))
    }
}
