package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.adapter.CityAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityActivityTest : StandInServerTest() {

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
        list.clickRow(0)
        val register = city.next()
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        assertEquals("杭州市", register.getStringExtra("adName"))
        assertEquals("330100", register.getStringExtra("adCode"))
    }

    @Test
    fun areaSwitchReturnsTheCityCodeOfThePlaceSearch() {
        val (city, list) = cities(Intent().putExtra("areaSwitch", true))
        list.clickRow(1)
        assertEquals(Activity.RESULT_OK, shadowOf(city).resultCode)
        assertEquals("宁波市", shadowOf(city).resultIntent.getStringExtra("cityName"))
        assertEquals("0574", shadowOf(city).resultIntent.getStringExtra("cityCode"))
    }
}
