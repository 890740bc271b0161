/*
 * Tests the welcome screen's routing against StubServer. With no stored token it goes to login. A
 * signed-in store with complete info goes to the main screen carrying the version info, and a
 * newly registered store goes to the store-info form. The ad test depends on what one start stores
 * for the next, so @Before resets the screen's static countdown and cached config. leadsTo waits
 * until the screen has started something and then takes that intent.
 */
package com.quadera.shangjia.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.login.LoginActivity
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.register.CompleteStoreInfoActivity
import com.quadera.shangjia.bean.VersionBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest : StandInServerTest() {

    @Before
    fun resetProcessState() {
        // adSeconds and configResult are static on WelcomeActivity and would otherwise survive
        // from one test to the next in the same JVM.
        WelcomeActivity.adSeconds = 5
        WelcomeActivity.configResult = null
    }

    private fun leadsTo(welcome: WelcomeActivity): Intent {
        // peek leaves the intent in place for the take on the next line. waitUntil throws after 10
        // s if the screen never moves on.
        waitUntil { shadowOf(welcome).peekNextStartedActivity() != null }
        return shadowOf(welcome).nextStartedActivity
    }

    @Test
    fun withoutTokenShowsVersionThenLogin() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("v4.2.1(156) DEBUG", welcome.findViewById<TextView>(R.id.UI_Version).text.toString())
        assertEquals(LoginActivity::class.java.name, leadsTo(welcome).component?.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun completeStoreGoesToMainWithVersionInfo() {
        // data!! fails the test at once if the login response carries no data.
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val next = leadsTo(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get())
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(156, next.getParcelableExtra<VersionBean.Info>("versionBean")?.build)
    }

    @Test
    fun storeWithoutInfoGoesToStoreInfo() {
        val phone = "13900000009"
        // A fresh phone goes through registration with type "205": request a code, submit the code
        // the server recorded, and use the returned key to set a password. The resulting login is
        // then saved.
        call { ServerApi.sendCaptcha(phone, "205", null, null, false) }
        val key = call { ServerApi.registerAppSubmit(phone, server.lastSmsCode(phone, "205"), "330106", "205", false) }.data!!.key
        saveLogin(call { ServerApi.setPwdAfterRegister(phone, key, "abc1234", "330106", "205", false) }.data!!, phone)
        val next = leadsTo(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get())
        assertEquals(CompleteStoreInfoActivity::class.java.name, next.component?.className)
    }

    @Test
    fun adFetchedAtOneStartCountsDownOnTheNextAndOpensItsPage() {
        // The first start only fetches and stores the ad. Waiting for its navigation lets that
        // start finish before the second one begins.
        leadsTo(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get())
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val welcome = controller.get()
        val skip = welcome.findViewById<TextView>(R.id.UI_Text)
        assertEquals(View.VISIBLE, skip.visibility)
        // The regex accepts any of 1 to 5 seconds, since the countdown may already have moved by
        // the time of the check.
        assertTrue(skip.text.matches(Regex("跳过 [1-5]S")))
        // the ad becomes tappable once its image is shown
        val root = welcome.findViewById<View>(R.id.UI_Root)
        waitUntil { shadowOf(root).onClickListener != null }
        root.performClick()
        val page = shadowOf(welcome).nextStartedActivity
        assertEquals(AdActivity::class.java.name, page.component?.className)
        val ad = Robolectric.buildActivity(AdActivity::class.java, page).setup().get()
        // The page loads asynchronously, so the test waits for the first loaded URL before
        // comparing it with the server's ad page.
        waitUntil { shadowOf(ad.mWebView).lastLoadedUrl != null }
        assertEquals(server.baseUrl() + "/ad/index.html", shadowOf(ad.mWebView).lastLoadedUrl)
        // back from the ad page, the welcome screen goes on at once
        controller.pause().stop().start()
        // No waiting here: the next intent must already be recorded once the screen is started
        // again.
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
    }
}
