/*
 * Opens the top-up record list of the signed-in store and checks that it shows this month's
 * heading and a top-up row.
 */
package com.quadera.shangjia.activity.user.wallet

import androidx.recyclerview.widget.RecyclerView
import app.util.formatMillis
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.register.withText
import com.quadera.shangjia.activity.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TopUpRecordActivityTest : StandInServerTest() {
    @Test
    fun topUpRecordsByMonth() {
        signIn()
        val records = Robolectric.buildActivity(TopUpRecordActivity::class.java).setup().get()
        // the seeded store's opening balance is its one top-up (type 2), under this month's label
        waitUntil { records.findViewById<RecyclerView>(R.id.UI_RecyclerView)?.findViewHolderForAdapterPosition(1) != null }
        val list = records.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // The heading is built from the current time with the same pattern, so it follows the
        // month the test runs in; !! fails the test when no view shows it.
        list.withText(System.currentTimeMillis().formatMillis("yyyy年MM月"))!!
        list.withText("余额充值")!!
    }
}
