/*
 * Covers the screen where a newly registered store fills in its details. Before each test a fresh
 * phone is registered and logged in through the same ServerApi calls the register screens make.
 * The test fills the form, confirms a store type in its dialog, picks an address through the
 * city's search, and commits into the main screen. A second test checks the validation toasts in
 * field order.
 */
package com.quadera.shangjia.activity.register

import android.app.Activity
import android.widget.EditText
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CompleteStoreInfoActivityTest : StandInServerTest() {
    private val phone = "13700002222"

    /** A store just registered (through ServerApi as the register screens call it) and logged in. */
    @Before
    fun newStore() {
        // The captcha is sent first; the server records the code, which lastSmsCode then reads for
        // the same phone and type.
        call { ServerApi.sendCaptcha(phone, "205", null, null, false) }
        // registerAppSubmit answers with a key that setPwdAfterRegister needs to finish the
        // registration.
        val key = call { ServerApi.registerAppSubmit(phone, server.lastSmsCode(phone, "205"), "330100", "205", false) }.data!!.key
        saveLogin(call { ServerApi.setPwdAfterRegister(phone, key, "abc1234", "330100", "205", false) }.data!!, phone)
    }

    @Test
    fun storeInfoWithAnAddressFromTheCitysSearchIsSaved() {
        val info = Robolectric.buildActivity(CompleteStoreInfoActivity::class.java).setup().get()
        info.type(R.id.UI_StoreMaster, "王五")
        info.type(R.id.UI_StoreMasterPhone, phone)
        info.type(R.id.UI_StoreName, "王五便利")
        info.click(R.id.UI_StoreType)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirming the picker as it opens selects the type asserted on the next line.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定")!!.performClick()
        assertEquals("餐饮美食", info.findViewById<EditText>(R.id.UI_StoreType).text.toString())

        // the address search starts in the store's city
        info.pickShopThroughSearch(R.id.UI_StoreArea, Activity.RESULT_OK)

        // The commit carries the address the search handed back above.
        info.click(R.id.UI_CommitStoreInfo)
        assertEquals("com.quadera.shangjia.activity.main.MainActivity", info.next().component?.className)
        assertTrue(call { ServerApi.setSellerInfo(false) }.isSuccess)
    }

    @Test
    fun emptyFieldsGiveTheirMessages() {
        val info = Robolectric.buildActivity(CompleteStoreInfoActivity::class.java).setup().get()
        // The commit button shows as disabled with empty fields, yet a click is still handled and
        // answered with the first missing field's toast.
        assertFalse(info.findViewById<android.view.View>(R.id.UI_CommitStoreInfo).isEnabled)
        info.click(R.id.UI_CommitStoreInfo)
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        info.type(R.id.UI_StoreMaster, "王五")
        // A seven-digit phone fails the phone check once the name passes.
        info.type(R.id.UI_StoreMasterPhone, "1370000")
        info.click(R.id.UI_CommitStoreInfo)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
    }
}
