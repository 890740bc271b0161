/*
 * Checks the address search screen. With the district limit on, it takes the server's first area
 * and keeps only places whose citycode matches it, and it also searches a text given at start. Its
 * history survives a reload from the empty page. A store address picked on the order screen sets
 * the city in which the text recognition screen searches the address it finds.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.activity.order.add.CharRecognitionActivity
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.AddressBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressSearchActivityTest : StandInServerTest() {

    @Test
    fun districtLimitKeepsThePlacesOfTheServersFirstArea() {
        // Only the district limit extra is given, with no city or text, so the area shown comes
        // from the server.
        val search = Robolectric.buildActivity(AddressSearchActivity::class.java,
            Intent().putExtra("enableDistrictLimit", true)).setup().get()
        val district = search.findViewById<TextView>(R.id.UI_SearchDistrict)
        // The district label fills in once the server's areas arrive; read earlier, it is empty.
        waitUntil { district.text.isNotEmpty() }
        assertEquals("杭州市", district.text.toString())
        // the area's citycode (server) and the places' citycode (AMap) are compared: Hangzhou's shops only
        assertEquals(listOf("湖畔便利店", "示例便利店(文三路店)"), search.searchPlaces("便利店").places.map { it.name })
    }

    @Test
    fun districtLimitSearchesTheGivenTextInTheServersFirstAreaWithoutACityCode() {
        val search = Robolectric.buildActivity(AddressSearchActivity::class.java,
            Intent().putExtra("enableDistrictLimit", true).putExtra("searchText", "便利店")).setup().get()
        waitUntil { search.findViewById<RecyclerView>(R.id.UI_AddressRecycler)?.places?.isNotEmpty() == true }
        assertEquals(listOf("湖畔便利店", "示例便利店(文三路店)"), search.findViewById<RecyclerView>(R.id.UI_AddressRecycler).places.map { it.name })
    }

    @Test
    fun searchReloadedFromItsEmptyPageShowsTheHistoryOnce() {
        assertEquals(listOf("湖畔便利店"), historyAfterAReloadFromTheEmptyPage(AddressSearchActivity::class.java))
    }

    @Test
    fun recognisedAddressIsFoundAfterAStoreAddressIsPicked() {
        // Logs in so the address calls act for the seeded store.
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        // Adds an address for the store; the one picked below is the first in the list that is not
        // the default.
        call { ServerApi.addAddress(AddressBean(null, "330105", "杭州市拱墅区大关路66号", 0, "", 30.303, 120.152, "陈店长", PHONE, 0, 1), false) }
        val order = Robolectric.buildActivity(AddOrderActivity::class.java).setup().get().also { a -> waitUntil { a.isContentShowing() } }
        // Tapping the first row starts the address picker for a result; the result is delivered by
        // hand below, because Robolectric does not run the started screen.
        order.findViewById<RecyclerView>(R.id.UI_Recycler).clickRow(0)
        val picked = call { ServerApi.getAddressList(1, false) }.data!!.data.first { !it.default }
        // The picked address goes back as the recipientAddress extra, against the intent the order
        // screen started, as the picker would return it.
        shadowOf(order).receiveResult(shadowOf(order).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("recipientAddress", picked))
        // text recognition searches the address it finds in the city of that store address
        val recognition = Robolectric.buildActivity(CharRecognitionActivity::class.java).setup().get()
        recognition.type(R.id.UI_Content, "王五 13900001234 莫干山路50号")
        recognition.click(R.id.UI_Commit)
        // Commit starts the address search for a result; the wait covers the time the recognition
        // takes.
        waitUntil { shadowOf(recognition).peekNextStartedActivityForResult() != null }
        // This is the register kit's open(Intent), so the search starts with exactly the extras
        // the recognition screen put in.
        val search = open<AddressSearchActivity>(shadowOf(recognition).nextStartedActivityForResult.intent)
        waitUntil { search.findViewById<RecyclerView>(R.id.UI_AddressRecycler)?.adapter?.itemCount ?: 0 > 0 }
        assertEquals(listOf("莫干山路小区"), search.findViewById<RecyclerView>(R.id.UI_AddressRecycler).places.map { it.name })
    }
}
