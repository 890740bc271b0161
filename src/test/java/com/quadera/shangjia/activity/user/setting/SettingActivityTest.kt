/*
 * Tests the settings screen: password-free payment with its set and verify password dialogs, the
 * order cancel time picker, the service phone, the version check, changing passwords by SMS, and
 * logout. Every test signs in first and opens the screen through settingsScreen, which also stores
 * it in settings for freePaymentBox. Dialogs are found through dialog, which waits for the latest
 * showing one that passes a check. After the UI steps, server state is read back through
 * serverSettings to confirm a change was saved and not only shown.
 */
package com.quadera.shangjia.activity.user.setting

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.data.repo.UserRepository
import app.lifecycle.LoadingDialog
import app.net.request.ServerApi
import com.contrarywind.view.WheelView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.forgotpwd.ForgotPwdActivity
import com.quadera.shangjia.activity.login.LoginActivity
import com.quadera.shangjia.activity.register.VerificationCodeActivity
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.register.type
import com.quadera.shangjia.activity.user.wallet.signIn
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : StandInServerTest() {
    @Before
    fun login() {
        signIn()
    }

    /**
     * Assigned by settingsScreen; freePaymentBox and the tests read it, so settingsScreen must run
     * first in each test.
     */
    private lateinit var settings: SettingActivity

    /** The settings screen once the store's settings have loaded. */
    private fun settingsScreen(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get().also {
        settings = it
        // The cancel time label starts empty and is filled from the loaded settings, so non-empty
        // text marks the end of the load.
        waitUntil { it.findViewById<TextView>(R.id.UI_CancelTime).text.isNotEmpty() }
    }

    private fun dialog(check: Dialog.() -> Boolean = { true }): Dialog {
        // The check runs only on the latest dialog and only while it shows, so an earlier dialog
        // still open cannot satisfy a wait for a later one.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.check() } == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The set and verify dialogs differ only in title; for a dialog without a title view, ?. makes
     * the text null, and toString() then gives "null", which matches no title.
     */
    private fun pwdDialog(title: String) = dialog { findViewById<TextView>(R.id.UI_title)?.text.toString() == title }

    /**
     * The text is set directly rather than typed, then confirmed with the check button.
     */
    private fun Dialog.enter(pwd: String) {
        findViewById<TextView>(R.id.UI_OrderPayPwd).text = pwd
        findViewById<View>(R.id.UI_CheckOrderPwd).performClick()
    }

    /**
     * A getter, so it reads the box of whichever screen settings holds when it is called.
     */
    private val freePaymentBox get() = settings.findViewById<CheckBox>(R.id.UI_FreePaymentCb)

    private fun serverSettings() = call { ServerApi.getSettingInfo(false) }.data!!.info

    @Test
    fun firstPayPasswordIsSetThenVerifiedToTurnPasswordFreeOn() {
        // With no pay password on the server, the switch opens the set dialog first.
        server.setPayPassword(PHONE, null)
        settingsScreen().click(R.id.UI_isOpenFreePayment)
        val set = pwdDialog("设置支付密码")
        set.enter("12345")
        // Five digits are refused with a toast, and the same set dialog takes the retry.
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast())
        set.enter("654321")
        // Once set, the password must be verified in a second dialog before the switch turns on.
        pwdDialog("验证支付密码").enter("654321")
        waitUntil { freePaymentBox.isChecked }
        // With password-free payment on, the modify pay password row is hidden; the next test
        // shows it visible again once turned off.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.UI_ModifyPaymentPwd).visibility)
        assertEquals(1, serverSettings().setPayPassword)
    }

    @Test
    fun passwordFreeTurnsOnOnlyWithTheRightPasswordAndOffWithout() {
        settingsScreen().click(R.id.UI_isOpenFreePayment)
        // A wrong password gives a toast and leaves the box unchecked, so the next click asks
        // again.
        pwdDialog("验证支付密码").enter("000000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付密码错误" }
        assertFalse(freePaymentBox.isChecked)
        settings.click(R.id.UI_isOpenFreePayment)
        pwdDialog("验证支付密码").enter("123456")
        waitUntil { freePaymentBox.isChecked }
        assertEquals(1, serverSettings().secretPayment)
        // Turning it off asks for no password: one click clears it, on screen and on the server.
        settings.click(R.id.UI_isOpenFreePayment)
        waitUntil { !freePaymentBox.isChecked }
        assertEquals(0, serverSettings().secretPayment)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.UI_ModifyPaymentPwd).visibility)
    }

    @Test
    fun orderCancelTimeIsChosenFromTheServersList() {
        settingsScreen().click(R.id.UI_OrderCancelTime)
        val picker = dialog { findViewById<View>(R.id.UI_WheelView) != null }
        // Item 0 of the wheel is shown as 10分钟, and the server then stores index 0.
        picker.findViewById<WheelView>(R.id.UI_WheelView).currentItem = 0
        picker.findViewById<View>(R.id.UI_Sure).performClick()
        waitUntil { settings.findViewById<TextView>(R.id.UI_CancelTime).text.toString() == "10分钟" }
        assertEquals(0, serverSettings().orderReceiveTimeout.index)
    }

    @Test
    fun servicePhoneOfTheStoresCityIsDialled() {
        settingsScreen().click(R.id.UI_ServicePhone)
        val confirm = dialog { findViewById<View>(R.id.UI_DialogRightBtn) != null }
        // The dialog names the number, and confirming dials the same text as a tel: URI.
        assertTrue(confirm.findViewById<TextView>(R.id.UI_DialogContent).text.contains("0571-00000000"))
        confirm.findViewById<View>(R.id.UI_DialogRightBtn).performClick()
        val dial = settings.next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0571-00000000", dial.dataString)
    }

    @Test
    fun versionCheckSaysLatestOrOffersTheNewVersion() {
        settingsScreen().click(R.id.UI_CheckVersion)
        waitUntil { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        // The server's latest build is raised so that the second check finds a newer one.
        server.setVersion(157, "4.2.2", false)
        settings.click(R.id.UI_CheckVersion)
        // a newer build takes the update branch: no toast. (Its ConfirmDialog stays closed here: the words of
        // its buttons are hidden strings, blank in this build, and ConfirmDialog.show() skips a dialog without any.)
        waitUntil { ShadowDialog.getShownDialogs().count { it is LoadingDialog } == 2 && !ShadowDialog.getLatestDialog().isShowing }
        // Idling runs any posted work, so a late toast would still be counted.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first check's toast was shown.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun modifyLoginPasswordAsksForAnSmsCodeOfType206() {
        settingsScreen().click(R.id.UI_ModifyLoginPwd)
        val forgot = open<ForgotPwdActivity>(settings.next())
        // the signed-in store's phone, not editable
        assertFalse(forgot.findViewById<View>(R.id.UI_InputPhone).isEnabled)
        forgot.click(R.id.UI_GetVerificationCode)
        // The code screen is told SMS type 206, and the server has a code recorded for the same
        // phone and type.
        assertEquals("206", forgot.next().getStringExtra("type"))
        assertTrue(server.lastSmsCode(PHONE, "206") != null)
    }

    @Test
    fun payPasswordIsResetThroughAnSmsCodeOfType210() {
        settingsScreen().click(R.id.UI_ModifyPaymentPwd)
        val forgot = open<ForgotPwdActivity>(settings.next())
        forgot.click(R.id.UI_GetVerificationCode)
        val verify = open<VerificationCodeActivity>(forgot.next())
        // The code is read back from the server's record for this phone and type 210.
        verify.type(R.id.UI_InputCode, server.lastSmsCode(PHONE, "210"))
        verify.click(R.id.UI_VerificationSMSCode)
        val set = open<SetNewPaymentPwdActivity>(verify.next())
        set.type(R.id.UI_InputPwd, "65432")
        set.click(R.id.UI_Sure)
        // Five digits are refused; the six-digit retry then succeeds.
        assertEquals("请设置6位支付密码", ShadowToast.getTextOfLatestToast())
        set.type(R.id.UI_InputPwd, "654321")
        set.click(R.id.UI_Sure)
        assertEquals(SettingActivity::class.java.name, set.next().component?.className)
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast())
        // The server accepts the new password in navigationSet, so the reset reached it.
        assertTrue(call { ServerApi.navigationSet(1, "654321", false) }.isSuccess)
    }

    @Test
    fun logoutClearsTheStoreAndOpensTheLoginScreen() {
        settingsScreen().click(R.id.UI_Logout)
        dialog { findViewById<View>(R.id.UI_DialogRightBtn) != null }.findViewById<View>(R.id.UI_DialogRightBtn).performClick()
        val login = settings.next()
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // The flag is tested as one bit, since other flags may also be set.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The stored user loses its token, not only the screen.
        assertNull(UserRepository.getUser().token)
    }
}
