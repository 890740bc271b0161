package com.quadera.shangjia.activity.register

import android.content.Intent
import android.widget.TextView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddressSearchActivityTest : StandInServerTest() {

    @Test
    fun districtLimitKeepsThePlacesOfTheServersFirstArea() {
        val search = Robolectric.buildActivity(AddressSearchActivity::class.java,
            Intent().putExtra("enableDistrictLimit", true)).setup().get()
        val district = search.findViewById<TextView>(R.id.UI_SearchDistrict)
        waitUntil { district.text.isNotEmpty() }
        assertEquals("杭州市", district.text.toString())
        // the area's citycode (server) and the places' citycode (AMap) are compared: Hangzhou's shops only
        assertEquals(listOf("湖畔便利店", "示例便利店(文三路店)"), search.searchPlaces("便利店").places.map { it.name })
    }
}
