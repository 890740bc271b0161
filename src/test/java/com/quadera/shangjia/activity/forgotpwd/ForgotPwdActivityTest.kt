/*
 * Tests the password-reset flow screen by screen: phone, then SMS code of type "206", then the new
 * password. The type, click, next and open helpers come from the register tests. askForCode opens
 * the reset screen, enters the seeded phone and asks for a code. The last two tests cover the
 * branches that do not complete: the picture-code detour and mismatched passwords.
 */
package com.quadera.shangjia.activity.forgotpwd

import android.content.Intent
import app.data.repo.UserRepository
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.login.PictureCodeActivity
import com.quadera.shangjia.activity.register.VerificationCodeActivity
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.register.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPwdActivityTest : StandInServerTest() {

    private fun askForCode() = Robolectric.buildActivity(ForgotPwdActivity::class.java).setup().get().apply {
        type(R.id.UI_InputPhone, PHONE)
        click(R.id.UI_GetVerificationCode)
    }

    @Test
    fun newPasswordBySmsCodeSignsIn() {
        val forgot = askForCode()
        val code = open<VerificationCodeActivity>(forgot.next())
        // Once the code screen has been started, the reset screen is finishing.
        assertTrue(forgot.isFinishing)
        code.type(R.id.UI_InputCode, server.lastSmsCode(PHONE, "206"))
        code.click(R.id.UI_VerificationSMSCode)
        val set = open<SetNewLoginPwdActivity>(code.next())
        set.type(R.id.UI_SetLoginPwd, "newpwd1")
        set.type(R.id.UI_CheckLoginPwd, "newpwd1")
        set.click(R.id.UI_Sure)
        // the seeded store's info is complete: on to the main screen, signed in
        assertEquals("com.quadera.shangjia.activity.main.MainActivity", set.next().component?.className)
        assertEquals(PHONE, UserRepository.getUser().userPhone)
        // A fresh login with the new password shows the server stored it, not only the local
        // sign-in.
        assertTrue(call { ServerApi.login(PHONE, "newpwd1", false) }.isSuccess)
    }

    @Test
    fun anotherCodeSoonAsksForThePictureCode() {
        // A code already sent for this phone and type makes the screen's own request lead to the
        // picture-code screen, with type 206 passed on. The reset screen stays open.
        call { ServerApi.sendCaptcha(PHONE, "206", null, null, false) }
        val forgot = askForCode()
        val picture = forgot.next()
        assertEquals(PictureCodeActivity::class.java.name, picture.component?.className)
        assertEquals("206", picture.getStringExtra("type"))
        assertFalse(forgot.isFinishing)
    }

    @Test
    fun newPasswordsMustMatch() {
        // The screen is built directly with the extras the code screen would pass. The mismatch
        // toast is checked without waiting, so the check happens before any request.
        val set = Robolectric.buildActivity(SetNewLoginPwdActivity::class.java,
            Intent().putExtra("key", "k").putExtra("phone", PHONE).putExtra("smsType", "206")).setup().get()
        set.type(R.id.UI_SetLoginPwd, "abc1234")
        set.type(R.id.UI_CheckLoginPwd, "abc12345")
        set.click(R.id.UI_Sure)
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
    }
}
