/*
 * Drives the user centre screen under Robolectric against the server of StandInServerTest, after
 * signing a store in with signIn, signInWithNewOrder or the registration calls. Each test builds
 * the activity fresh through userCenter and waits for its asynchronous load to reach the views. It
 * then checks the figures shown, the screen each entry starts, or that a tap did nothing at all.
 * Views are read through the text extension, so every comparison is on plain strings.
 */
package com.quadera.shangjia.activity.user

import android.os.Looper
import android.widget.TextView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.order.add.signInWithNewOrder
import com.quadera.shangjia.activity.order.manage.OrderManagerActivity
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.user.address.AddressManagerActivity
import com.quadera.shangjia.activity.user.setting.SettingActivity
import com.quadera.shangjia.activity.user.thirdorder.ThirdOrderActivity
import com.quadera.shangjia.activity.user.wallet.CouponsActivity
import com.quadera.shangjia.activity.user.wallet.WalletActivity
import com.quadera.shangjia.activity.user.wallet.signIn
import com.quadera.shangjia.activity.waitUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserCenterActivityTest : StandInServerTest() {

    /**
     * setup() takes the activity through create, start and resume, so its first load has already
     * been issued when this returns; callers still wait for the answer.
     */
    private fun userCenter() = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()

    private fun UserCenterActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun storeFiguresAndEntries() {
        signIn()
        val centre = userCenter()
        // Only the store name is waited on, and the other figures are asserted at once, so this
        // relies on all of them being filled in the same pass.
        waitUntil { centre.text(R.id.UI_User_StoreName) == "示例便利店" }
        assertEquals("超市便利", centre.text(R.id.UI_User_StoreType))
        assertEquals("500.00", centre.text(R.id.UI_User_Balance))
        assertEquals("4", centre.text(R.id.UI_User_CouponCount))
        // Each click starts one activity and next() is read straight after it, so each entry is
        // paired with the intent it started and not with one left over from an earlier click.
        mapOf(
            R.id.UI_User_Order to OrderManagerActivity::class.java, R.id.UI_User_Wallet to WalletActivity::class.java,
            R.id.UI_User_BalanceLayout to WalletActivity::class.java, R.id.UI_User_CouponLayout to CouponsActivity::class.java,
            R.id.UI_User_Transaction to TransactionListActivity::class.java, R.id.UI_User_Address to AddressManagerActivity::class.java,
            R.id.UI_User_DataTable to DataActivity::class.java, R.id.UI_ActionBar_End to SettingActivity::class.java
        ).forEach { (id, screen) ->
            centre.click(id)
            assertEquals(screen.name, centre.next().component?.className)
        }
        // the store may take third-party orders: their page opens
        centre.click(R.id.UI_User_ThirdParty)
        val third = centre.next()
        assertEquals(ThirdOrderActivity::class.java.name, third.component?.className)
        // The expected URL is built from server.baseUrl(), so it follows whatever host the test
        // server listens on.
        assertEquals(server.baseUrl() + "/thirdParty/index.html", third.getStringExtra("url"))
    }

    @Test
    fun pullToRefreshShowsTheNewBalance() {
        // The new order, paid from the balance, lowers it by 8.00: 500.00 before the payment and
        // 492.00 after.
        val order = signInWithNewOrder()
        val centre = userCenter()
        waitUntil { centre.text(R.id.UI_User_Balance) == "500.00" }
        // The payment goes through ServerApi directly, not through the screen, so the view only
        // changes if the pull-to-refresh makes a new request.
        call { ServerApi.orderSubmitPay(arrayOf(order), "123456", false) }
        centre.findViewById<SmartRefreshLayout>(R.id.UI_Refresh).autoRefresh()
        waitUntil { centre.text(R.id.UI_User_Balance) == "492.00" }
    }

    @Test
    fun thirdPartyOrdersStayClosedToAStoreWithoutItsInfo() {
        val phone = "13700003333"
        call { ServerApi.sendCaptcha(phone, "205", null, null, false) }
        // The SMS code is read back from the server's record for this phone and type, so no real
        // message is needed; the returned key then sets the password.
        val key = call { ServerApi.registerAppSubmit(phone, server.lastSmsCode(phone, "205"), "330100", "205", false) }.data!!.key
        saveLogin(call { ServerApi.setPwdAfterRegister(phone, key, "abc1234", "330100", "205", false) }.data!!, phone)
        val centre = userCenter()
        centre.click(R.id.UI_User_ThirdParty)
        // the server answers status 1 (store info incomplete): no page, no toast
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(centre).nextStartedActivity)
    }
}
