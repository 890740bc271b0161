/*
 * Tests the setup of the price explanation web page. The activity loads the URL from its extra and
 * registers a JavaScript interface named "device". Through that interface the page reads the order
 * points as JSON and the signed-in token. The expected string shows the JSON layout: adcode,
 * sender, and a receiver list of lat/lng pairs.
 */
package com.quadera.shangjia.activity.order.add

import android.content.Intent
import app.net.request.ServerApi
import app.net.request.UrlProvider
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PriceExplainActivityTest : StandInServerTest() {

    @Test
    fun pageGetsTheOrderPointsAndTheTokenFromTheBridge() {
        // saveLogin returns the saved login, whose token the bridge must hand back unchanged.
        val token = saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE).token
        val params = PriceExplainActivity.Params("330106", PriceExplainActivity.Params.LatLng(30.27745, 120.13106),
            listOf(PriceExplainActivity.Params.LatLng(30.29053, 120.15311)))
        val screen = Robolectric.buildActivity(PriceExplainActivity::class.java,
            Intent().putExtra("params", params).putExtra("url", UrlProvider.priceNoticeUrl)).setup().get()
        waitUntil { screen.isContentShowing() }

        val web = shadowOf(screen.mWebView)
        assertEquals(UrlProvider.priceNoticeUrl, web.lastLoadedUrl)
        // The bridge is fetched from the shadow WebView under the name the page uses and called
        // directly, as the page's script would call it.
        val device = web.getJavascriptInterface("device") as PriceExplainActivity.JsBridge
        assertEquals("""{"adcode":"330106","sender":{"lat":30.27745,"lng":120.13106},"receiver":[{"lat":30.29053,"lng":120.15311}]}""",
            device.getParams())
        assertEquals(token, device.getToken())
    }
}
