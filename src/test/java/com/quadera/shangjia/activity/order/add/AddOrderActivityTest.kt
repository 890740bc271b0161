/*
 * Robolectric tests of AddOrderActivity against the stub server. Every test signs in first, and
 * open waits until the screen shows its content. The list rows are, in order, the sender, any
 * receivers, and a footer. Receivers are added or edited by building AddRecipientActivity from the
 * intent the row click started, picking an address there, and handing the saved result back with
 * receiveResult. The tests then check the total amount, the price breakdown passed to 价格明细, the
 * submit flow to OrderPayActivity, and the error bar shown when submitting fails. openOrderAgain
 * places an order through the API and reopens it with orderAgain, so several tests share one known
 * starting price.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import app.net.request.GsonProvider
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.PriceListDescBean
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AddOrderActivityTest : StandInServerTest() {

    @Before
    fun signIn() = saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE).let { }

    private fun open(intent: Intent? = null): AddOrderActivity =
        Robolectric.buildActivity(AddOrderActivity::class.java, intent).setup().get().also { a -> waitUntil { a.isContentShowing() } }

    /** The row at [position], scrolled into view. */
    private fun AddOrderActivity.row(position: Int): View {
        // The list is scrolled first because a RecyclerView only has holders for rows that are
        // laid out.
        val list = findViewById<RecyclerView>(R.id.UI_Recycler).apply { scrollToPosition(position) }
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun AddOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun newOrderGoesToPayScreenAndIntoTheStoresList() {
        val order = open()
        assertEquals("杭州市西湖区文三路100号 1楼", (order.row(0).findViewById<TextView>(R.id.UI_Address)).text.toString())
        // the receiver comes from AddRecipientActivity, started from the footer with the sender, goods and init weight
        order.row(1).performClick()
        // The footer starts the receiver screen for a result. The same intent is later passed back
        // through receiveResult so it is matched to this request.
        val request = shadowOf(order).nextStartedActivityForResult
        assertEquals(5, request.intent.getIntExtra("initWeight", 0))
        // The receiver screen is built from that intent, so it gets the sender, the goods and
        // initWeight 5.
        val recipient = Robolectric.buildActivity(AddRecipientActivity::class.java, request.intent).setup().get().also { r -> waitUntil { r.isContentShowing() } }
        val customer = call { ServerApi.getAddressList(2, false) }.data!!.data[0]
        recipient.findViewById<android.view.View>(R.id.UI_CommonlyUsedAddress).performClick()
        // This fakes the common-address picker returning the first address of list type 2.
        shadowOf(recipient).receiveResult(shadowOf(recipient).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("addressData", customer))
        // The save waits for a coupon to be applied, so the price that gets saved already has the
        // discount.
        waitUntil { recipient.findViewById<TextView>(R.id.UI_OrderCoupons).text.startsWith("减") }
        recipient.findViewById<TextView>(R.id.UI_Save).performClick()
        shadowOf(order).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recipient).resultIntent)
        // The 8.00 start price less the 2-yuan instant coupon gives 6.00, the same amount
        // AddRecipientActivityTest reaches with that coupon.
        assertEquals("6.00", order.text(R.id.UI_Amount))

        order.findViewById<TextView>(R.id.UI_Submit).performClick()
        // Submitting succeeds when the activity finishes itself, and only then is the pay screen
        // intent read.
        waitUntil { order.isFinishing }
        val pay = shadowOf(order).nextStartedActivity
        assertEquals(OrderPayActivity::class.java.name, pay.component!!.className)
        val codes = pay.getStringArrayExtra("orderCode")!!.toList()
        val listed = call { ServerApi.getOrders("1", null, null, 1, 10, null, null, false) }.data!!.items
        // Every code passed to the pay screen appears, in the same order, in the store's order
        // list.
        assertEquals(codes, listed.map { it.orderCode })
        assertEquals(6.0, listed[0].price, 0.001)
    }

    /** A past order (专人专送, 7 kg, no coupon) opened again. */
    private fun openOrderAgain(): AddOrderActivity {
        val customer = call { ServerApi.getAddressList(2, false) }.data!!.data[0]
        val store = call { ServerApi.getAddressList(1, false) }.data!!.data[0]
        // "0" in the coupon slot means no coupon, and the weight of 7 is 2 kg over initWeight 5,
        // which the price comment in orderAgainFillsTheScreenAndPricesIt counts.
        val receiver = OrderCalcRequestBean(customer.adCode, customer.latitude, customer.longitude, "0", 2, "3", 7,
            customer.detail, customer.address, customer.name, customer.phone, "轻放", 0.0, 0.0, null, null)
        val code = call { ServerApi.addOrder(store.latitude, store.longitude, store.detail!!, store.address!!, store.name!!,
            store.phone!!, store.adCode, "", listOf(receiver), false) }.data!!.info.orderList[0]
        // Only the code of the first created order is passed, together with the orderAgain flag.
        return open(Intent().putExtra("orderAgain", true).putExtra("orderCode", code)).also { order ->
            waitUntil { order.text(R.id.UI_Amount) != "0.00" }
        }
    }

    @Test
    fun orderAgainFillsTheScreenAndPricesIt() {
        val order = openOrderAgain()
        assertEquals("杭州市拱墅区莫干山路50号 2幢301室", order.row(1).findViewById<TextView>(R.id.UI_Address).text.toString())
        assertEquals("收", order.row(1).findViewById<TextView>(R.id.UI_Number).text.toString())
        // 8.00 start + 2 kg over the init weight + 专人专送 5.00 = 15.00, less the best coupon (满15减3元)
        assertEquals("12.00", order.text(R.id.UI_Amount))
    }

    @Test
    fun orderAgainReloadedKeepsItsOneReceiver() {
        val order = openOrderAgain()
        // as the error page's retry reloads the screen
        val reload = order.launch { order.refreshData() }
        waitUntil { reload.isCompleted }
        // The reload must replace the receiver and not append a second copy of it.
        assertEquals(3, order.findViewById<RecyclerView>(R.id.UI_Recycler).adapter!!.itemCount) // sender, the receiver, add
        assertEquals("12.00", order.text(R.id.UI_Amount))
    }

    /** Opens row [position] (a receiver, or the footer) in AddRecipientActivity, picks [address] there and saves once it costs [amount]. */
    private fun AddOrderActivity.receiverAt(position: Int, address: AddressResultBean.Data, amount: String) {
        row(position).performClick()
        // The started request is kept so the result can be matched back to it.
        val request = shadowOf(this).nextStartedActivityForResult
        val recipient = Robolectric.buildActivity(AddRecipientActivity::class.java, request.intent).setup().get().also { r -> waitUntil { r.isContentShowing() } }
        recipient.findViewById<View>(R.id.UI_CommonlyUsedAddress).performClick()
        shadowOf(recipient).receiveResult(shadowOf(recipient).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("addressData", address))
        // Saving waits until the receiver screen shows the expected amount, so the result carries
        // a finished price.
        waitUntil { recipient.findViewById<TextView>(R.id.UI_Amount).text.toString() == amount }
        recipient.findViewById<TextView>(R.id.UI_Save).performClick()
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recipient).resultIntent)
    }

    /** The price parts that 价格明细 shows for each receiver. */
    private fun AddOrderActivity.breakdown(): List<List<String>> {
        findViewById<View>(R.id.UI_PriceDetail).performClick()
        // The breakdown is read from the priceDesc JSON passed to the next started activity, and
        // the screen itself is not opened.
        val desc = GsonProvider.gson.fromJson(shadowOf(this).nextStartedActivity.getStringExtra("priceDesc"), PriceListDescBean::class.java)
        return desc.descList.map { it.priceDescList.map { part -> part.name } }
    }

    @Test
    fun priceBreakdownFollowsDeletedAndEditedReceivers() {
        val order = openOrderAgain() // 专人专送
        val customer = call { ServerApi.getAddressList(2, false) }.data!!.data[0]
        // Position 2 is the footer, so this adds a second receiver costing 6.00.
        order.receiverAt(2, customer, "6.00")
        // the first receiver deleted: the breakdown left is the second's
        order.row(1).findViewById<View>(R.id.UI_Del).performClick()
        // Tapping the dialog's right button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.UI_DialogRightBtn).performClick()
        // single() also checks that exactly one receiver is left.
        assertFalse(order.breakdown().single().contains("专人专送"))
        // edited to an address farther away: its breakdown gains the distance part
        order.receiverAt(1, customer.copy(latitude = 30.35, longitude = 120.25), "25.50")
        assertTrue(order.breakdown().single().contains("距离费"))
    }

    @Test
    fun submitThatFailsShowsTheRetryBar() {
        val order = openOrderAgain()
        // The replacement server is started on port 0, which takes any free port, so the screen's
        // next request is expected to fail.
        server.stop()
        server = StubServer.start(0)
        order.findViewById<TextView>(R.id.UI_Submit).performClick()
        waitUntil { order.findViewById<View>(R.id.UI_Error_Layout).visibility == View.VISIBLE }
        // While the error bar shows, the price bar is hidden, and the screen stays open so it can
        // be retried.
        assertEquals(View.GONE, order.findViewById<View>(R.id.UI_Price_Layout).visibility)
        assertFalse(order.isFinishing)
    }

    @Test
    fun submitWithoutReceiversOnlyAsksForOne() {
        val order = open()
        order.findViewById<TextView>(R.id.UI_Submit).performClick()
        // The toast is checked right after the click, with no wait, and the screen stays open.
        assertEquals("请先添加收件人", ShadowToast.getTextOfLatestToast())
        assertFalse(order.isFinishing)
    }
}
