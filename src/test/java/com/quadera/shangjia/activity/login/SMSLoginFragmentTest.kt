/*
 * Tests the SMS tab of the login screen. Requesting a code starts a countdown on the get-code
 * button, and the server-recorded type-207 code signs the store in. A code already sent recently
 * sends the user to the picture-code screen for a result, and local checks and a wrong code give
 * their toasts. login switches to tab 1 and fills in the seeded phone on first use. requestCode
 * presses get-code and waits for the sent toast.
 */
package com.quadera.shangjia.activity.login

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.data.repo.UserRepository
import app.net.request.ServerApi
import com.google.android.material.tabs.TabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SMSLoginFragmentTest : StandInServerTest() {

    private val login by lazy {
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            findViewById<TabLayout>(R.id.UI_Tab).getTabAt(1)!!.select()
            // Idling lets the tab switch show the SMS fragment before its phone field is filled.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            findViewById<EditText>(R.id.UI_InputPhone).setText(PHONE)
        }
    }
    private val getCode get() = login.findViewById<TextView>(R.id.UI_GenerateSms)

    private fun submit(code: String, agree: Boolean = true) {
        login.findViewById<EditText>(R.id.UI_InputSms).setText(code)
        login.findViewById<CheckBox>(R.id.UI_AgreementCheckBox).isChecked = agree
        login.findViewById<TextView>(R.id.UI_Login).performClick()
    }

    private fun requestCode() {
        getCode.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "短信已发送，请注意查收" }
    }

    @Test
    fun codeThenLogin() {
        requestCode()
        assertFalse(getCode.isEnabled)
        // \d+ accepts whatever number of seconds remain when the check runs.
        assertTrue(getCode.text.matches(Regex("\\d+s重新获取")))
        submit(server.lastSmsCode(PHONE, "207"))
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(PHONE, UserRepository.getUser().userPhone)
    }

    @Test
    fun captchaAskedOpensPictureCodeAndCountsDownOnReturn() {
        // A code sent first from the test makes the screen's own request lead to the picture-code
        // screen.
        call { ServerApi.sendCaptcha(PHONE, "207", null, null, false) }
        getCode.performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        // The for-result record is taken so its intent can be fed back through receiveResult.
        // Until then, get-code stays enabled.
        val ask = shadowOf(login).nextStartedActivityForResult
        assertEquals(PictureCodeActivity::class.java.name, ask.intent.component?.className)
        assertEquals("207", ask.intent.getStringExtra("type"))
        assertEquals(PHONE, ask.intent.getStringExtra("phone"))
        assertTrue(getCode.isEnabled)
        // A RESULT_OK carrying imgCode starts the countdown once the looper has run, which
        // disables the button.
        shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra("imgCode", "1234"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(getCode.isEnabled)
    }

    @Test
    fun loginChecksAndWrongCode() {
        // Before any code has been requested, login is refused ahead of the other checks.
        submit("123456")
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.UI_InputPhone).setText("1380000")
        getCode.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.UI_InputPhone).setText(PHONE)
        requestCode()
        submit(" ")
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        submit("123456", agree = false)
        assertEquals(login.getString(R.string.check_agreement_url), ShadowToast.getTextOfLatestToast())
        // A code that differs from the recorded one is chosen, so the server rejects it and no
        // token is stored.
        submit("000000".takeIf { it != server.lastSmsCode(PHONE, "207") } ?: "111111")
        waitUntil { ShadowToast.getTextOfLatestToast() == "短信验证码错误或已过期" }
        assertNull(UserRepository.getUser().token)
    }
}
