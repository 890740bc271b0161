/*
 * Tests the add-address screen in the two modes chosen by its "type" extra: 1 for store addresses,
 * with the default switch enabled, and 2 for customer addresses. A place reaches the screen as an
 * activity result, either from the search screen actually run or from an Intent built by hand
 * around an Address. Each test therefore passes receiveResult the request intent the screen itself
 * started. Saved addresses are then read back from the server through addresses.
 */
package com.quadera.shangjia.activity.user.address

import android.app.Activity
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.register.AddressSearchActivity
import com.quadera.shangjia.activity.register.RecipientAddressMapActivity
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.clickRow
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.register.places
import com.quadera.shangjia.activity.register.searchPlaces
import com.quadera.shangjia.activity.register.type
import com.quadera.shangjia.activity.user.wallet.signIn
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.entity.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddAddressActivityTest : StandInServerTest() {
    @Before
    fun login() {
        signIn()
    }

    /**
     * enableDefaultSetting is put as true only for type 1, so type-2 screens are built with it
     * false.
     */
    private fun addScreen(type: Int) = Robolectric.buildActivity(AddAddressActivity::class.java,
        Intent().putExtra("type", type).putExtra("enableDefaultSetting", type == 1)).setup().get()

    /**
     * The first data unwraps the response and the second its list; !! ends the test with a
     * NullPointerException if the call returned nothing.
     */
    private fun addresses(type: Int) = call { ServerApi.getAddressList(type, false) }.data!!.data

    @Test
    fun aStoreAddressFromThePlaceSearchIsAddedAsTheDefault() {
        val add = addScreen(1)
        assertEquals("添加店铺地址", add.findViewById<TextView>(R.id.UI_ActionBar_Title).text.toString())
        add.click(R.id.UI_ChooseStoreAddress)
        val request = add.next()
        // The search request must carry city code "0571", and the places below are searched under
        // that request.
        assertEquals("0571", request.getStringExtra("cityCode"))
        val search = open<AddressSearchActivity>(request)
        val list = search.searchPlaces("便利店")
        val place = list.places[0]
        list.clickRow(0)
        // The search screen's own result intent is handed back, so the real hand-off of the chosen
        // place is tested, not a hand-built one.
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(search).resultIntent)
        assertEquals(place.name, add.findViewById<TextView>(R.id.UI_ChooseStoreAddress).text.toString())
        add.type(R.id.UI_AddressRemark, "2楼")
        add.type(R.id.UI_AddressPhone, "13700000009")
        add.findViewById<Switch>(R.id.UI_DefaultSetSwitch).isChecked = true
        add.click(R.id.UI_AddAddress)
        waitUntil { add.isFinishing }
        // The phone is the field unique to this new address, so the saved row is found by it;
        // first throws if the save never reached the server.
        val saved = addresses(1).first { it.phone == "13700000009" }
        assertEquals(place.name, saved.address)
        assertEquals("2楼", saved.detail)
        assertTrue(saved.default)
    }

    @Test
    fun aCustomerAddressFromTheMapNeedsAName() {
        val add = addScreen(2)
        add.click(R.id.UI_ChooseStoreAddress)
        val request = add.next()
        assertEquals(RecipientAddressMapActivity::class.java.name, request.component?.className)
        // The map screen is not run: its pick is given back as an addressInfo extra holding this
        // Address.
        val place = Address(name = "杭州市西湖区文二路1号", adcode = "330106", latitude = 30.28, longitude = 120.13)
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("addressInfo", place))
        add.type(R.id.UI_AddressPhone, "13700000008")
        // Place and phone are set but no name, so the button is still disabled; typing the name is
        // what enables it.
        assertFalse(add.findViewById<TextView>(R.id.UI_AddAddress).isEnabled)
        add.type(R.id.UI_AddressName, "李四")
        assertTrue(add.findViewById<TextView>(R.id.UI_AddAddress).isEnabled)
        add.click(R.id.UI_AddAddress)
        waitUntil { add.isFinishing }
        assertEquals("李四", addresses(2).first { it.address == "杭州市西湖区文二路1号" }.name)
    }

    @Test
    fun noPlaceOrAShortPhoneIsRefused() {
        val add = addScreen(1)
        // The button reads disabled, but click still runs the screen's checks; the place check
        // comes first, so the short phone is not reported yet.
        assertFalse(add.findViewById<TextView>(R.id.UI_AddAddress).isEnabled)
        add.type(R.id.UI_AddressPhone, "123456")
        add.click(R.id.UI_AddAddress)
        assertEquals("请选择店铺地址", ShadowToast.getTextOfLatestToast())
        add.click(R.id.UI_ChooseStoreAddress)
        val place = Address(name = "杭州市西湖区文二路1号", adcode = "330106", latitude = 30.28, longitude = 120.13)
        shadowOf(add).receiveResult(add.next(), Activity.RESULT_OK, Intent().putExtra("addressInfo", place))
        add.click(R.id.UI_AddAddress)
        // With a place chosen, the phone check now runs and refuses six digits.
        assertEquals("请填写正确的联系人的手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        // One address, the one already on the server for this store, means neither refused click
        // saved anything.
        assertEquals(1, addresses(1).size)
    }
}
