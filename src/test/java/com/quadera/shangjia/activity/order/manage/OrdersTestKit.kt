/*
 * Provides the base and helpers for order screen tests. Every test starts with the seeded store
 * logged in, then builds orders through the same ServerApi calls the create and pay screens use.
 * newOrder returns the new order's code, which finishedOrder advances through the server's rider
 * steps and the tests pass to their screens. The other helpers open screens with extras and wait
 * on text and dialogs.
 */
package com.quadera.shangjia.activity.order.manage

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.OrderCalcRequestBean
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The seeded store signed in; orders made and paid as the create and pay screens send them. */
abstract class OrdersTest : StandInServerTest() {
    @Before
    fun signIn() {
        // Runs before each test so every ServerApi call below is made as the logged-in store; the
        // login data and phone are saved the way the app keeps them.
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
    }

    /** A new order to [person] at the seeded customer address; paid from the balance unless [pay] is false. */
    fun newOrder(person: String = "张三", pay: Boolean = true): String {
        // One receiver with fixed coordinates and contact; only the person name varies, which is
        // what the keyword search tells orders apart by.
        val receiver = OrderCalcRequestBean("330105", 30.290530, 120.153110, "0", 1, "1", 5, "2幢301室",
            "杭州市拱墅区莫干山路50号", person, "13700000000", "", 0.0, 0.0, null, null)
        // addOrder answers with the codes of the new orders; with one receiver the first code is
        // the order made here.
        val code = call {
            ServerApi.addOrder(30.277450, 120.131060, "1楼", "杭州市西湖区文三路100号", "陈店长", PHONE, "330106", "",
                listOf(receiver), false)
        }.data!!.info.orderList[0]
        // check throws IllegalStateException if paying fails, so a test never goes on with an
        // order it expected to be paid.
        if (pay) check(call { ServerApi.orderSubmitPay(arrayOf(code), "123456", false) }.isSuccess)
        return code
    }

    /** A paid order that the rider has taken through all its steps. */
    fun finishedOrder(): String = newOrder().also { code -> repeat(4) { server.riderStep(code) } }

    inline fun <reified A : Activity> open(vararg extras: Pair<String, Any>): ActivityController<A> {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java)
        // Int extras stay Ints; every other value is passed as its toString(), so screens read it
        // as a string extra.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        // setup() runs the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(A::class.java, intent).setup()
    }

    /** The text of [id] under [root] once it shows [expected] (a part of it). */
    fun View.waitText(id: Int, expected: String) = waitUntil {
        findViewById<TextView>(id)?.text?.toString()?.contains(expected) == true
    }

    /** The newest dialog, once it is showing with the view [id] (a ConfirmDialog's button by default). */
    fun latestDialog(id: Int = R.id.UI_DialogRightBtn): Dialog {
        // The dialog must be showing and contain [id], since the latest dialog may be one that
        // does not yet show that view.
        waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps a ConfirmDialog's left or right button. */
    fun Dialog.tap(right: Boolean) =
        findViewById<View>(if (right) R.id.UI_DialogRightBtn else R.id.UI_DialogLeftBtn).performClick()
}
