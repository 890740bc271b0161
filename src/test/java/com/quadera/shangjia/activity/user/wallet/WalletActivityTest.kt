/*
 * Holds signIn, the login helper the other user and wallet tests import, and checks that the
 * wallet shows the store's balance and opens the coupon, top-up record and top-up screens. Every
 * test signs in before the screen is built, because the wallet loads its figures as soon as setup
 * runs.
 */
package com.quadera.shangjia.activity.user.wallet

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.clickRow
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Signs the seeded store in as the login screen does. */
fun signIn() = saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)

@RunWith(RobolectricTestRunner::class)
class WalletActivityTest : StandInServerTest() {
    @Before
    fun login() {
        signIn()
    }

    @Test
    fun balanceAndEntries() {
        val wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // The wait covers the asynchronous load; 500.00 is the signed-in store's balance.
        waitUntil { wallet.findViewById<TextView>(R.id.UI_Balance).text.toString() == "500.00" }
        val rows = wallet.findViewById<RecyclerView>(R.id.UI_RecyclerView)
        // Row 0 opens the coupons and row 1 the top-up records; next() is read after each click,
        // so each intent is paired with its own row.
        rows.clickRow(0)
        assertEquals(CouponsActivity::class.java.name, wallet.next().component?.className)
        rows.clickRow(1)
        assertEquals(TopUpRecordActivity::class.java.name, wallet.next().component?.className)
        wallet.click(R.id.UI_TopUp)
        assertEquals(TopUpActivity::class.java.name, wallet.next().component?.className)
    }
}
