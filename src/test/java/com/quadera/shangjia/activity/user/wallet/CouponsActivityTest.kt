/*
 * Opens the coupon list for the signed-in store, then checks the number of coupons and the texts
 * of the first row once it is bound.
 */
package com.quadera.shangjia.activity.user.wallet

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponsActivityTest : StandInServerTest() {
    @Test
    fun theStoresCoupons() {
        signIn()
        val coupons = Robolectric.buildActivity(CouponsActivity::class.java).setup().get()
        // ?. lets the wait begin before the list exists; a bound row at position 0 means the
        // adapter has data.
        waitUntil { coupons.findViewById<RecyclerView>(R.id.UI_RecyclerView)?.findViewHolderForAdapterPosition(0) != null }
        val list = coupons.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // 4 is the same coupon count the user centre shows for this store.
        assertEquals(4, list.adapter!!.itemCount)
        // the biggest discount comes first
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("满100减20元", first.findViewById<TextView>(R.id.UI_Coupons_Name).text.toString())
        // The threshold is shown with two decimals while the name shows it plain, so each view
        // formats the amount its own way.
        assertEquals("满100.00元可用", first.findViewById<TextView>(R.id.UI_Coupons_AmountTips).text.toString())
    }
}
