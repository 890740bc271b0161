package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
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
}
