/*
 * Exercises the map screen for choosing a recipient address. Once located, it lists the places
 * near the position, shows the city, and returns a tapped place as the addressInfo result. Moving
 * the camera searches around the new centre, and a retried location after a failed one loads
 * places. A place picked through the city's search is passed on before the screen finishes. The
 * amap.location system property decides which location, if any, the screen gets.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.entity.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecipientAddressMapActivityTest : StandInServerTest() {

    /** The location permissions (their names are blank in this tree) are given. */
    @Before
    fun allowLocation() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("")

    private fun located(): Pair<RecipientAddressMapActivity, RecyclerView> {
        val map = Robolectric.buildActivity(RecipientAddressMapActivity::class.java).setup().get()
        val list = map.findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView)
        // The list fills only after the location and the nearby search, so the helper waits for at
        // least one row before returning.
        waitUntil { list.adapter!!.itemCount > 0 }
        return map to list
    }

    @Test
    fun aPlaceNearTheLocationIsPicked() {
        val (map, list) = located()
        assertEquals("杭州市", map.findViewById<TextView>(R.id.UI_AreaSwitch).text.toString())
        list.clickRow(0)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        assertEquals("环城西路商务楼", shadowOf(map).resultIntent.getParcelableExtra<Address>("addressInfo")!!.name)
    }

    @Test
    fun mapMovedWhereThereAreNoPlacesEmptiesTheList() {
        val (map, list) = located()
        // aMap is a private field of the activity, read by reflection so the test can move the
        // camera as a drag would.
        val aMap = RecipientAddressMapActivity::class.java.getDeclaredField("aMap").apply { isAccessible = true }.get(map) as AMap
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(30.0, 121.0), 17f)) // far from every place
        // The places are searched around the camera's new centre; none are found there, and the
        // list empties rather than keeping the old rows.
        waitUntil { list.adapter!!.itemCount == 0 }
        // The city label keeps its located value when the camera moves.
        assertEquals("杭州市", map.findViewById<TextView>(R.id.UI_AreaSwitch).text.toString())
    }

    @Test
    fun aFixAfterAFailedOneFindsThePlacesAroundIt() {
        System.setProperty("amap.location", "none")
        try {
            val map = Robolectric.buildActivity(RecipientAddressMapActivity::class.java).setup().get()
            // A fixed half-second wait, since no view change marks the failed location.
            val end = System.currentTimeMillis() + 500
            waitUntil { System.currentTimeMillis() > end } // the map loads, the location fails
            // 定位 again, now with a position: the camera moves there before the places come back
            System.setProperty("amap.location", "30.290530,120.153110")
            map.findViewById<View>(R.id.UI_Location).performClick()
            waitUntil { map.findViewById<RecyclerView>(R.id.UI_MapAddressRecyclerView).adapter!!.itemCount > 0 }
        } finally {
            // Cleared in finally so a failing test does not leave the property set for later tests
            // in the same JVM.
            System.clearProperty("amap.location")
        }
    }

    @Test
    fun aPlaceFromTheSearchInTheCityIsPassedOn() {
        val (map, _) = located()
        // the search screen starts in the located city
        map.pickShopThroughSearch(R.id.UI_Search, Activity.RESULT_FIRST_USER)
        assertEquals(Activity.RESULT_OK, shadowOf(map).resultCode)
        assertTrue(map.isFinishing)
    }

    @Test
    fun searchReloadedFromItsEmptyPageShowsTheHistoryOnce() {
        assertEquals(listOf("湖畔便利店"), historyAfterAReloadFromTheEmptyPage(RecipientAddressSearchActivity::class.java))
    }
}
