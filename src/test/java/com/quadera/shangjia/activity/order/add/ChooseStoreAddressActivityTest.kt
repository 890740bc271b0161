/*
 * Robolectric tests of ChooseStoreAddressActivity against the stub server. The first test opens
 * the list with the current sender's id and checks that its row is already ticked, and that
 * tapping the row returns that address as recipientAddress with RESULT_OK. The second signs in as
 * a second store that has one address inside the service area and one outside. It binds a single
 * view holder first to the address outside the area and then to the one inside, and compares the
 * result with a holder bound only to the one inside. This checks that binding resets every change
 * made for the disabled row.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.AddressBean
import com.quadera.shangjia.bean.AddressResultBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseStoreAddressActivityTest : StandInServerTest() {

    @Test
    fun tappedStoreAddressBecomesTheSender() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        val sender = call { ServerApi.getAddressList(1, false) }.data!!.data[0]
        val screen = Robolectric.buildActivity(ChooseStoreAddressActivity::class.java,
            Intent().putExtra("senderAddressId", sender.id)).setup().get()
        // the list is in the content page, which shows once the addresses are loaded
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_StoreAddressRv)?.findViewHolderForAdapterPosition(0) != null }
        val row = screen.findViewById<RecyclerView>(R.id.UI_StoreAddressRv).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<RadioButton>(R.id.UI_ChooseAddress).isChecked)

        row.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(sender, shadowOf(screen).resultIntent.getParcelableExtra<AddressResultBean.Data>("recipientAddress"))
    }

    @Test
    fun aRowReusedFromAnAddressOutsideTheServiceAreaLooksAsANewOne() {
        // the second seeded store: its own address lies outside the service area, a new one in Hangzhou within it
        saveLogin(call { ServerApi.login("13800000001", "123456", false) }.data!!, "13800000001")
        // Adding this address gives the store two rows, which the wait below checks for.
        call { ServerApi.addAddress(AddressBean(null, "330105", "杭州市拱墅区大关路66号", 0, "", 30.303, 120.152, "陈店长", "13800000001", 0, 1), false) }
        val screen = Robolectric.buildActivity(ChooseStoreAddressActivity::class.java).setup().get()
        waitUntil { screen.findViewById<RecyclerView>(R.id.UI_StoreAddressRv)?.adapter?.itemCount == 2 }
        val list = screen.findViewById<RecyclerView>(R.id.UI_StoreAddressRv)
        val adapter = list.adapter!!
        // The index of the row outside the area comes from the API's disabled flag. It matches the
        // adapter's positions only if both lists are in the same order.
        val outside = call { ServerApi.getAddressList(1, false) }.data!!.data.indexOfFirst { it.disabled }
        // Rebinding one holder copies how RecyclerView reuses a row. With exactly two items, 1 -
        // outside is the other index, for example 0 when outside is 1.
        val reused = adapter.createViewHolder(list, 0).apply { adapter.bindViewHolder(this, outside) }
        adapter.bindViewHolder(reused, 1 - outside)
        val fresh = adapter.createViewHolder(list, 0).apply { adapter.bindViewHolder(this, 1 - outside) }
        // The things compared are the row's enabled state, the visibility of the unable marker and
        // the dash, and the two text colours.
        fun look(row: RecyclerView.ViewHolder) = row.itemView.let { v ->
            listOf(v.isEnabled, v.findViewById<View>(R.id.UI_UnableOrder).visibility, v.findViewById<View>(R.id.UI_Dash).visibility,
                v.findViewById<TextView>(R.id.UI_StoreAddress).currentTextColor, v.findViewById<TextView>(R.id.UI_UserDetail).currentTextColor)
        }
        // Equal values mean that no change made for the row outside the area remains after the
        // holder is rebound.
        assertEquals(look(fresh), look(reused))
    }
}
