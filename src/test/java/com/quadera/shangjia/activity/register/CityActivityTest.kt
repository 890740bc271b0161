/*
 * Tests the city picker, whose list is filled from the server's open cities. A tap either starts
 * register with the city's name and adcode or, with areaSwitch set, returns the city name and
 * citycode as the result. Sliding over the letter bar reports each letter it enters once.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.waitUntil
import com.quadera.lib.widget.LetterSlideView
import com.quadera.shangjia.adapter.CityAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityActivityTest : StandInServerTest() {

    /**
     * Opens the screen with [intent] and waits for the list's adapter, which is set only once the
     * cities arrive, then returns both.
     */
    private fun cities(intent: Intent): Pair<CityActivity, RecyclerView> {
        val city = Robolectric.buildActivity(CityActivity::class.java, intent).setup().get()
        waitUntil { city.findViewById<RecyclerView>(R.id.UI_RecyclerView)?.adapter != null }
        return city to city.findViewById(R.id.UI_RecyclerView)
    }

    @Test
    fun aCityOpensRegisterWithItsAdcode() {
        val (city, list) = cities(Intent())
        // the server's open cities only (温州市 is listed but not open)
        assertEquals(listOf("杭州市", "宁波市"), (list.adapter as CityAdapter).getCityList()!!.map { it.name })
        // Row 0 is the first open city, 杭州市.
        list.clickRow(0)
        val register = city.next()
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        assertEquals("杭州市", register.getStringExtra("adName"))
        assertEquals("330100", register.getStringExtra("adCode"))
    }

    @Test
    fun areaSwitchReturnsTheCityCodeOfThePlaceSearch() {
        val (city, list) = cities(Intent().putExtra("areaSwitch", true))
        // Row 1 is 宁波市; with areaSwitch the screen finishes with a result instead of starting
        // register.
        list.clickRow(1)
        assertEquals(Activity.RESULT_OK, shadowOf(city).resultCode)
        assertEquals("宁波市", shadowOf(city).resultIntent.getStringExtra("cityName"))
        assertEquals("0574", shadowOf(city).resultIntent.getStringExtra("cityCode"))
    }

    @Test
    fun slidingOverTheLettersGoesFromLetterToLetter() {
        val (city, _) = cities(Intent())
        val letters = city.findViewById<LetterSlideView>(R.id.UI_Letter)
        // The screen's own listener, which scrolls the list, is kept and wrapped below, so letters
        // are recorded and the list still scrolls.
        val scrollsTo = letters.onLetterChangedListener!!
        val seen = mutableListOf<String>()
        letters.onLetterChangedListener = { seen += it; scrollsTo(it) }
        // The bar is split into 26 equal rows, one per letter, so letter i is centred at row * (i
        // + 0.5) from its top; with a height of 520, row is 20 and H (7) lies 150 px down.
        val row = letters.height / 26f
        // Window coordinates are used because the events go through the decor view, not straight
        // to the bar.
        val at = IntArray(2).also { letters.getLocationInWindow(it) }
        val x = at[0] + letters.width / 2f
        val start = SystemClock.uptimeMillis()
        // through the screen, as a finger: press on H, slide down to N, then the list takes the gesture over
        for ((action, letter) in listOf(MotionEvent.ACTION_DOWN to 7, MotionEvent.ACTION_MOVE to 13, MotionEvent.ACTION_CANCEL to 13)) {
            city.window.decorView.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, at[1] + row * (letter + 0.5f), 0))
        }
        // The DOWN on H and the MOVE to N each report once; the CANCEL on N reports nothing new.
        assertEquals(listOf("H", "N"), seen)
        // The cancel ends the bar's touch, as when the list takes the gesture over.
        assertFalse(letters.touching)
    }
}
