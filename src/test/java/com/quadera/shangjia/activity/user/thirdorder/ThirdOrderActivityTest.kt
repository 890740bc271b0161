/*
 * Checks that the third-party order page loads the URL it is given with JavaScript on, and that
 * its JsBridge, registered as "device", answers the calls a page would make. Because no script
 * runs, the test calls the bridge methods itself. getToken returns the signed-in user's token,
 * toast shows text, goPay starts the payment screen for one order code and goBack finishes the
 * page.
 */
package com.quadera.shangjia.activity.user.thirdorder

import android.content.Intent
import app.data.repo.UserRepository
import app.net.request.UrlProvider
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.order.add.OrderPayActivity
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.user.wallet.signIn
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ThirdOrderActivityTest : StandInServerTest() {
    @Test
    fun thePageLoadsWithItsBridge() {
        signIn()
        val url = UrlProvider.thirdPartyUrl
        val page = Robolectric.buildActivity(ThirdOrderActivity::class.java, Intent().putExtra("url", url)).setup().get()
        // Robolectric's WebView runs no script: it records the load, and the page's calls are made on the bridge here
        waitUntil { shadowOf(page.getWebView()).lastLoadedUrl == url }
        assertTrue(page.getWebView().settings.javaScriptEnabled)
        // The cast fails the test if the interface registered as "device" is of another type.
        val device = shadowOf(page.getWebView()).getJavascriptInterface("device") as ThirdOrderActivity.JsBridge
        assertEquals(UserRepository.getUser().token, device.getToken())
        device.toast("订单已同步")
        // Waiting is needed because the toast only appears after the main looper has run.
        waitUntil { ShadowToast.getTextOfLatestToast() == "订单已同步" }
        device.goPay("SJ0001")
        val pay = page.next()
        assertEquals(OrderPayActivity::class.java.name, pay.component?.className)
        // goPay takes one code, but the orderCode extra is a string array holding it.
        assertArrayEquals(arrayOf("SJ0001"), pay.getStringArrayExtra("orderCode"))
        device.goBack()
        waitUntil { page.isFinishing }
    }
}
