/*
 * Walks registration screen by screen. Register sends the SMS code for the phone and opens the
 * code screen, which opens the password screen, which logs the new store in and opens the store
 * info screen. Each step's intent is opened with open(Intent), so extras pass as the app passes
 * them. Other tests cover a phone already registered, an unticked agreement, a resend that needs a
 * picture code, and a too-short password.
 */
package com.quadera.shangjia.activity.register

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import app.data.repo.UserRepository
import app.net.request.ServerApi
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.forgotpwd.ForgotPwdActivity
import com.quadera.shangjia.activity.login.PictureCodeActivity
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest : StandInServerTest() {
    private val phone = "13700001111"

    /**
     * Opens register for Hangzhou with the adName and adCode the city picker sends, types the
     * phone, sets the agreement box and asks for the code; the caller checks what followed.
     */
    private fun register(phone: String, agreed: Boolean = true) =
        Robolectric.buildActivity(RegisterActivity::class.java, Intent().putExtra("adName", "杭州市").putExtra("adCode", "330100"))
            .setup().get().apply {
                type(R.id.UI_InputPhone, phone)
                findViewById<CheckBox>(R.id.UI_AgreementCheckBox).isChecked = agreed
                click(R.id.UI_GetVerificationCode)
            }

    @Test
    fun newStoreRegistersAndCanLogIn() {
        val register = register(phone)
        assertEquals("已选择区域：杭州市", register.findViewById<TextView>(R.id.UI_RegisterAdCode).text.toString())
        val code = open<VerificationCodeActivity>(register.next())
        // The code is read from what the server sent this phone, for the same type the register
        // screen used.
        code.type(R.id.UI_InputCode, server.lastSmsCode(phone, "205"))
        code.click(R.id.UI_VerificationSMSCode)
        val pwd = open<SetLoginPwdActivity>(code.next())
        pwd.type(R.id.UI_InputLoginPwd, "abc1234")
        pwd.click(R.id.UI_RegisterAndLogin)
        assertEquals(CompleteStoreInfoActivity::class.java.name, pwd.next().component?.className)
        // The new phone is saved as the logged-in user's after the password step.
        assertEquals(phone, UserRepository.getUser().userPhone)
        // A fresh login with the new password shows the account was created with it.
        assertTrue(call { ServerApi.login(phone, "abc1234", false) }.isSuccess)
    }

    @Test
    fun registeredPhoneOffersForgotPassword() {
        // PHONE is already registered on the server, so asking for a code shows a ConfirmDialog
        // instead of opening the code screen.
        val register = register(PHONE)
        waitUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        // The dialog's left button leads to the forgot password screen.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.UI_DialogLeftBtn).performClick()
        assertEquals(ForgotPwdActivity::class.java.name, register.next().component?.className)
    }

    @Test
    fun agreementMustBeTicked() {
        val register = register(phone, agreed = false)
        assertEquals(register.getString(R.string.check_agreement_url), ShadowToast.getTextOfLatestToast())
        // No code was sent for the phone.
        assertNull(server.lastSmsCode(phone, "205"))
    }

    @Test
    fun resendAskingForPictureCodeKeepsTheCity() {
        // A code is sent first, as register would have done before opening the code screen.
        call { ServerApi.sendCaptcha(phone, "205", null, null, false) }
        val code = Robolectric.buildActivity(VerificationCodeActivity::class.java,
            Intent().putExtra("phone", phone).putExtra("type", "205").putExtra("cityCode", "330100")).setup().get()
        code.click(R.id.UI_GenRegisterSms)
        val picture = code.next()
        assertEquals(PictureCodeActivity::class.java.name, picture.component?.className)
        // The city code from the extras is passed on to the picture code step.
        assertEquals("330100", picture.getStringExtra("cityCode"))
    }

    @Test
    fun passwordNeedsMoreThanSixLettersAndDigits() {
        val pwd = Robolectric.buildActivity(SetLoginPwdActivity::class.java, Intent().putExtra("key", "k")
            .putExtra("phone", phone).putExtra("smsType", "205").putExtra("cityCode", "330100")).setup().get()
        // Six characters is not more than six, so abc123 is refused.
        pwd.type(R.id.UI_InputLoginPwd, "abc123")
        pwd.click(R.id.UI_RegisterAndLogin)
        assertEquals("请设置6位以上字母和数字组合", ShadowToast.getTextOfLatestToast())
    }
}
