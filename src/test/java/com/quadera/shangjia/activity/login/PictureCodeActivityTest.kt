/*
 * Tests the picture-code screen. It loads a captcha image from StubServer for the phone and type
 * in its intent, checks the typed code, and then either returns the code to its caller or moves on
 * to the SMS code screen, depending on the type. open waits for the first image whenever both
 * phone and type are given. enter types a code and presses check.
 */
package com.quadera.shangjia.activity.login

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.register.VerificationCodeActivity
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PictureCodeActivityTest : StandInServerTest() {

    private fun open(phone: String?, type: String?, cityCode: String? = null): PictureCodeActivity {
        val intent = Intent().putExtra("phone", phone).putExtra("type", type).putExtra("cityCode", cityCode)
        return Robolectric.buildActivity(PictureCodeActivity::class.java, intent).setup().get().also { pic ->
            if (phone != null && type != null) waitUntil { pic.findViewById<ImageView>(R.id.UI_PicCode).drawable != null }
        }
    }

    private fun PictureCodeActivity.enter(code: String) {
        findViewById<EditText>(R.id.UI_InputPicCode).setText(code)
        findViewById<TextView>(R.id.UI_CheckPicCode).performClick()
    }

    @Test
    fun rightCodeGoesBackToTheAskingScreen() {
        val pic = open(PHONE, "207")
        // The check button starts disabled while the input is empty.
        assertFalse(pic.findViewById<TextView>(R.id.UI_CheckPicCode).isEnabled)
        // lastCaptcha is the code the server issued for the image now shown, so entering it must
        // pass.
        val code = server.lastCaptcha()
        pic.enter(code)
        waitUntil { pic.isFinishing }
        // Type 207 returns to the asking screen with RESULT_OK and the code as imgCode. By then
        // the server has also recorded an SMS for that phone.
        assertEquals(Activity.RESULT_OK, shadowOf(pic).resultCode)
        assertEquals(code, shadowOf(pic).resultIntent.getStringExtra("imgCode"))
        assertNotNull(server.lastSmsCode(PHONE, "207"))
    }

    @Test
    fun reloadsOnDemandAndAfterWrongCode() {
        val pic = open(PHONE, "207")
        val image = pic.findViewById<ImageView>(R.id.UI_PicCode)
        val first = image.drawable
        pic.findViewById<TextView>(R.id.UI_RefreshPic).performClick()
        // This is an identity comparison: a new drawable object counts as a reload even if the
        // pixels happen to match.
        waitUntil { image.drawable !== first }
        val second = image.drawable
        // Whichever of 0000 and 1111 differs from the issued code is entered, so the entry is
        // surely wrong. A wrong code both reloads the image and shows the error toast.
        pic.enter(if (server.lastCaptcha() == "0000") "1111" else "0000")
        waitUntil { image.drawable !== second }
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(pic.isFinishing)
        // A blank entry is refused before any request, so its toast is checked without waiting.
        pic.enter(" ")
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkWithoutAnImageIsRefusedAndBringsOne() {
        // the first image request finds no server
        FuelManager.instance.basePath = "http://127.0.0.1:1"
        val pic = Robolectric.buildActivity(PictureCodeActivity::class.java, Intent().putExtra("phone", PHONE).putExtra("type", "207"))
            .setup().get()
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络异常" }
        // With the server reachable again, a check made while no image is shown is refused with
        // the wrong-code toast and brings a new image.
        FuelManager.instance.basePath = server.baseUrl()
        pic.enter("1234")
        waitUntil { pic.findViewById<ImageView>(R.id.UI_PicCode).drawable != null }
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goesOnToTheSmsCodeScreenByType() {
        // Types 205 and 206 both continue to the SMS code screen and pass phone, type and cityCode
        // on. The 206 case has no cityCode, so null is expected there.
        for ((phone, type, cityCode) in listOf(Triple("13900000008", "205", "330106"), Triple(PHONE, "206", null))) {
            val pic = open(phone, type, cityCode)
            pic.enter(server.lastCaptcha())
            waitUntil { pic.isFinishing }
            val next = shadowOf(pic).nextStartedActivity
            assertEquals(VerificationCodeActivity::class.java.name, next.component?.className)
            assertEquals(phone, next.getStringExtra("phone"))
            assertEquals(type, next.getStringExtra("type"))
            assertEquals(cityCode, next.getStringExtra("cityCode"))
        }
    }

    @Test
    fun withoutPhoneOrTypeNothingLoads() {
        val pic = open(PHONE, null)
        // idle runs only what is already due, without advancing the clock. No captcha may have
        // been requested by then.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(server.lastCaptcha())
        assertNull(pic.findViewById<ImageView>(R.id.UI_PicCode).drawable)
        // Without phone or type, the check button never gets a listener.
        assertFalse(pic.findViewById<TextView>(R.id.UI_CheckPicCode).hasOnClickListeners())
    }
}
