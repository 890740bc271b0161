/*
 * Tests the address manager, which lists store addresses on its first tab and customer addresses
 * on its second, and reloads after an add or edit screen returns a result. openManager signs in
 * and waits for the seeded store address, and customerTab waits for the seeded customer address.
 * editFirst runs the edit screen for the first row and hands its result back by hand. Checks
 * search the whole window through shows, so text is found in any view or list row.
 */
package com.quadera.shangjia.activity.user.address

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.register.click
import com.quadera.shangjia.activity.register.clickRow
import com.quadera.shangjia.activity.register.next
import com.quadera.shangjia.activity.register.open
import com.quadera.shangjia.activity.register.type
import com.quadera.shangjia.activity.register.withText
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressManagerActivityTest : StandInServerTest() {
    /**
     * Set in openManager before every test, since shows and the other helpers read it.
     */
    private lateinit var manager: AddressManagerActivity

    @Before
    fun openManager() {
        signIn()
        manager = Robolectric.buildActivity(AddressManagerActivity::class.java).setup().get()
        waitUntil { shows("杭州市西湖区文三路100号1楼") }
    }

    /**
     * withText searches the view tree under decorView; a non-null view means the text is on
     * screen.
     */
    private fun shows(text: String) = manager.window.decorView.withText(text) != null

    private fun customerTab() {
        // Index 1 is the customer tab; selecting it starts a load, so the wait is for a row known
        // to be there.
        manager.findViewById<TabLayout>(R.id.UI_AddressTab).getTabAt(1)!!.select()
        waitUntil { shows("杭州市拱墅区莫干山路50号2幢301室") }
    }

    /** Opens the first address of the list for editing; [edit] changes it there, then its result comes back. */
    private fun editFirst(edit: AddAddressActivity.() -> Unit) {
        manager.findViewById<RecyclerView>(R.id.UI_Recycler).clickRow(0)
        val request = manager.next()
        val screen = open<AddAddressActivity>(request)
        screen.edit()
        // The edit screen finishes on its own action, after which its result code must be OK
        // before the result is passed on.
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Robolectric does not return results between separately built activities, so the manager
        // receives them with its own request intent.
        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).resultIntent)
    }

    @Test
    fun storeAndCustomerTabsEachAddTheirType() {
        manager.click(R.id.UI_AddStore)
        manager.next().let {
            // The store tab sends type 1 with the default switch enabled.
            assertEquals(1, it.getIntExtra("type", 0))
            assertTrue(it.getBooleanExtra("enableDefaultSetting", false))
        }
        customerTab()
        assertTrue(shows("张三 13700000000"))
        manager.click(R.id.UI_AddStore)
        val request = manager.next()
        assertEquals(2, request.getIntExtra("type", 0))
        // The customer tab sends type 2 and no enableDefaultSetting extra at all.
        assertFalse(request.hasExtra("enableDefaultSetting"))
        // an address added there shows in the list once the screen comes back
        val add = open<AddAddressActivity>(request)
        add.click(R.id.UI_ChooseStoreAddress)
        val place = Address(name = "杭州市西湖区文二路1号", adcode = "330106", latitude = 30.28, longitude = 120.13)
        shadowOf(add).receiveResult(add.next(), Activity.RESULT_OK, Intent().putExtra("addressInfo", place))
        add.type(R.id.UI_AddressName, "李四")
        add.type(R.id.UI_AddressPhone, "13700000008")
        add.click(R.id.UI_AddAddress)
        waitUntil { add.isFinishing }
        shadowOf(manager).receiveResult(request, Activity.RESULT_OK, shadowOf(add).resultIntent)
        // A row shows name and phone joined by one space, which is why the wait text is built that
        // way.
        waitUntil { shows("李四 13700000008") }
    }

    @Test
    fun anAddressIsEditedThenDeletedAfterAConfirm() {
        customerTab()
        // The edit screen opens with the customer title and the row's name filled in; only the
        // phone is changed.
        editFirst {
            assertEquals("修改客户地址", findViewById<TextView>(R.id.UI_ActionBar_Title).text.toString())
            assertEquals("张三", findViewById<TextView>(R.id.UI_AddressName).text.toString())
            type(R.id.UI_AddressPhone, "13700000001")
            click(R.id.UI_AddAddress)
        }
        waitUntil { shows("张三 13700000001") }
        editFirst {
            click(R.id.UI_ActionBar_End)
            // Delete asks first; the right button of the dialog confirms it.
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val confirm = ShadowDialog.getLatestDialog()
            assertEquals("确定删除此地址吗？", confirm.findViewById<TextView>(R.id.UI_DialogContent).text.toString())
            confirm.findViewById<TextView>(R.id.UI_DialogRightBtn).performClick()
        }
        // This empty-list text, with its line breaks, shows only once the last customer address is
        // gone, so the list held just that one.
        waitUntil { shows("您当前没有客户地址\n点击底部【添加地址】进行添加\n") }
    }
}
