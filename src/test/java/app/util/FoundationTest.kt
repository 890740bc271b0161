/*
 * Checks the shared helpers in app.util. These are the session that tracks the visible activity
 * and drops pending bundles when the last activity is destroyed, the delivery of a bundle kept for
 * a screen, and the text formatters for durations, times, money and phone numbers.
 */
package app.util

import android.os.Bundle
import android.os.Looper
import android.view.View
import com.quadera.lib.activity.BaseActivity
import com.quadera.shangjia.activity.CleanStateTest
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoundationTest : CleanStateTest() {
    class Probe : BaseActivity() {
        override fun onClick(v: View?) {}
    }

    @Test
    fun appSessionEndsWithTheLastActivityAndTracksTheVisibleOne() {
        val first = Robolectric.buildActivity(Probe::class.java).setup()
        assertSame(first.get(), currentActivity)
        val second = Robolectric.buildActivity(Probe::class.java).setup()
        bundles["pending"] = Bundle()
        first.pause().stop().destroy()
        // one activity still lives: the session and its pending bundles stay
        assertTrue(bundles.containsKey("pending"))
        second.pause().stop()
        // With both screens stopped, no activity is visible, so currentActivity is null even
        // though the session still lives.
        assertNull(currentActivity)
        second.destroy()
        // Destroying the last activity ends the session and empties bundles.
        assertTrue(bundles.isEmpty())
    }

    @Test
    fun rotatingTheOnlyScreenKeepsTheSession() {
        val only = Robolectric.buildActivity(Probe::class.java).setup()
        bundles["pending"] = Bundle()
        // recreate destroys and rebuilds the only activity, yet the pending bundle survives, so a
        // configuration change does not end the session.
        only.recreate()
        assertTrue(bundles.containsKey("pending"))
    }

    @Test
    fun bundleKeptForAScreenReachesItOnTheMainThread() {
        bundles[Probe::class.java.name] = Bundle()
        var deliveredOn: Thread? = null
        // The bundle is keyed by the screen's class name. Registering the callback delivers it on
        // the main thread and removes it from bundles.
        registerCallback(Probe::class.java, BundleCallback { deliveredOn = Thread.currentThread() })
        waitUntil { deliveredOn != null }
        assertSame(Looper.getMainLooper().thread, deliveredOn)
        assertTrue(bundles.isEmpty())
    }

    @Test
    fun durationsAndDatesAsTheScreensShowThem() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds. The default pads both parts to two
        // digits, ifZero = false does not pad, and seconds are dropped, so 20 seconds gives zero
        // minutes.
        assertEquals("01小时02分钟", 3725L.formatDuration(min = "分钟", hour = "小时"))
        assertEquals("1小时2分钟", 3725L.formatDuration(min = "分钟", hour = "小时", ifZero = false))
        assertEquals("0分钟", 20L.formatDuration(min = "分钟", hour = "小时", ifZero = false))
        // seconds and milliseconds give the same time, shown in GMT+8
        assertEquals("2023-11-15 06:13", 1700000000L.formatMillis("yyyy-MM-dd HH:mm"))
        assertEquals("2023-11-15 06:13", 1700000000000L.formatMillis("yyyy-MM-dd HH:mm"))
    }

    @Test
    fun moneyAndPhoneText() {
        // Money keeps two decimals. Phone text is grouped as 3, 4 and then the rest, and a space
        // already in the input does not change the grouping.
        assertEquals("12.50", 12.5.formatDecimal())
        assertEquals("0.10", 0.1.toDecimalString(2))
        assertEquals("138 1234 5678", "13812345678".formatPhone())
        assertEquals("138 1234 56", "138 123456".formatPhone())
    }
}
