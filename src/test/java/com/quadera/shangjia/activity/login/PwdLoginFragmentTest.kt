/*
 * Tests the password tab of the login screen: prefilling and grouping the phone, the button's
 * enabling rule, local input checks with their toasts, a right and a wrong login against
 * StubServer, and the agreement links on both tabs. login is built lazily on first use, so a test
 * can store a user before the screen reads it. phone, pwd and button look their views up on each
 * access. submit fills both fields, sets the agreement box and presses the button.
 */
package com.quadera.shangjia.activity.login

import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.view.View
import app.data.repo.UserRepository
import com.google.android.material.tabs.TabLayout
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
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
class PwdLoginFragmentTest : StandInServerTest() {

    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    private val phone get() = login.findViewById<EditText>(R.id.UI_InputPhone)
    private val pwd get() = login.findViewById<EditText>(R.id.UI_InputPwd)
    private val button get() = login.findViewById<View>(R.id.UI_Login)

    private fun submit(phoneText: String, pwdText: String, agree: Boolean) {
        phone.setText(phoneText)
        pwd.setText(pwdText)
        login.findViewById<CheckBox>(R.id.UI_AgreementCheckBox).isChecked = agree
        button.performClick()
    }

    @Test
    fun storedPhoneIsFilledInAndButtonNeedsPhoneAndPassword() {
        // Saved before login is first touched, so the screen starts with this phone. The phone
        // shows grouped 3-4-4, and focus moves on to the password field.
        UserRepository.saveUser(1, PHONE, "", "", "330106", "330100")
        assertEquals("138 0000 0000", phone.text.toString())
        assertTrue(pwd.hasFocus())
        // The button needs a full phone and a non-empty password; shortening the phone to ten
        // digits disables it again.
        assertFalse(button.isEnabled)
        pwd.setText("x")
        assertTrue(button.isEnabled)
        phone.setText("1380000000")
        assertFalse(button.isEnabled)
    }

    @Test
    fun checksGiveTheirMessages() {
        // Each check fails before any request: a ten-digit phone, a blank password, then an
        // unticked agreement. Each gives its own toast, and no next screen is started.
        submit("1380000000", "123456", true)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        submit(PHONE, " ", true)
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        submit(PHONE, "123456", false)
        assertEquals(login.getString(R.string.check_agreement_url), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun rightLoginStoresUserAndGoesToMain() {
        submit(PHONE, "123456", true)
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        // NEW_TASK together with CLEAR_TASK replaces the login screen's task with the main screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        val user = UserRepository.getUser()
        assertEquals(PHONE, user.userPhone)
        assertFalse(user.token.isNullOrEmpty())
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        submit(PHONE, "654321", true)
        // The wrong-password message comes from the server's reply, so it only appears after a
        // round trip.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        // A failed login leaves no token stored.
        assertNull(UserRepository.getUser().token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val tabs = login.findViewById<TabLayout>(R.id.UI_Tab)
        // Both tabs carry the two links. Idling after selecting a tab lets the switch finish
        // before the clicks. Each URL is built on the running server's base URL.
        for (tab in 0..1) {
            tabs.getTabAt(tab)!!.select()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            for ((id, title, page) in listOf(
                Triple(R.id.UI_Agreement, "服务协议", "/seller/agreement.html"),
                Triple(R.id.UI_PrivacyAgreement, "隐私政策", "/seller/privacy_agreement.html")
            )) {
                login.findViewById<View>(id).performClick()
                // Taking the intent consumes it, so each click is checked against its own page.
                val web = shadowOf(login).nextStartedActivity
                assertEquals(WebViewActivity::class.java.name, web.component?.className)
                assertEquals(title, web.getStringExtra("title"))
                assertEquals(server.baseUrl() + page, web.getStringExtra("url"))
            }
        }
    }
}
