/*
 * Robolectric tests of AddRecipientActivity, the screen for adding or editing one receiver, run
 * against the stub server. Before each test the login is saved and CouponRepository is cleared, so
 * coupons kept from an earlier test do not change which coupon is chosen. open builds the screen
 * with the extras AddOrderActivity passes: the sender, the goods types, initWeight 5 and, when
 * editing, the bean at index 0. Addresses, coupons and text recognition come back through faked
 * activity results. The tests then check the coupon label, the amount, and the orderCalcBean and
 * priceDesc the screen returns when saved.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.repo.CouponRepository
import app.net.request.ServerApi
import app.status.NetStatus
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.saveLogin
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.PriceDescBean
import com.quadera.shangjia.entity.Address
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddRecipientActivityTest : StandInServerTest() {
    /**
     * The lazy value is fetched on first use inside a test, which runs after signIn has stored the
     * login.
     */
    private val customer by lazy { call { ServerApi.getAddressList(2, false) }.data!!.data[0] }

    @Before
    fun signIn() {
        saveLogin(call { ServerApi.login(PHONE, "123456", false) }.data!!, PHONE)
        CouponRepository.clearCoupons()
    }

    /** The screen as AddOrderActivity opens it: a new receiver, or [edit] at index 0. */
    private fun open(edit: OrderCalcRequestBean? = null): AddRecipientActivity {
        // The first address of list type 1 is used as the sender.
        val intent = Intent().putExtra("senderAddress", call { ServerApi.getAddressList(1, false) }.data!!.data[0])
            .putParcelableArrayListExtra("goodsTypeList", call { ServerApi.getGoodsTypes(false) }.data!!.items)
            .putExtra("initWeight", 5).putExtra("addOrderState", NetStatus.Enable)
        // Both the bean and index 0 are set only when editing. Without them the screen adds a new
        // receiver.
        if (edit != null) intent.putExtra("orderCalcBean", edit).putExtra("index", 0)
        return Robolectric.buildActivity(AddRecipientActivity::class.java, intent).setup().get().also { a -> waitUntil { a.isContentShowing() } }
    }

    private fun AddRecipientActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun AddRecipientActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AddRecipientActivity.pickCustomerAddress() {
        click(R.id.UI_CommonlyUsedAddress)
        // The address picker's result is faked with the customer address, going back to the
        // request that the click started.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("addressData", customer))
    }

    @Test
    fun editedReceiverTakesTheChosenCoupon() {
        val bean = OrderCalcRequestBean(customer.adCode, customer.latitude, customer.longitude, "0", 1, "1", 5, customer.detail,
            customer.address, customer.name, customer.phone, null, 8.0, 8.0, null, "餐饮")
        val screen = open(bean)
        assertEquals("修改收件人", screen.text(R.id.UI_ActionBar_Title))
        // The editing screen first shows how many coupons can be used, and only then is the coupon
        // list opened.
        waitUntil { screen.text(R.id.UI_OrderCoupons).endsWith("张可用") }

        screen.click(R.id.UI_OrderCoupons)
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val request = shadowOf(screen).nextStartedActivityForResult
        val coupons = Robolectric.buildActivity(SelectCouponsActivity::class.java, request.intent).setup().get()
        val list = coupons.findViewById<RecyclerView>(R.id.UI_Recycler)
        // The coupon is found by title in the list the screen passed along, so the test does not
        // rely on a fixed position.
        val instant = request.intent.getParcelableArrayListExtra<com.quadera.shangjia.bean.CouponBean.Item>("couponList")!!
            .indexOfFirst { it.title == "立减2元" }
        // The list is polled until it has laid out the holder for that coupon.
        waitUntil { list.findViewHolderForAdapterPosition(instant) != null }
        list.findViewHolderForAdapterPosition(instant)!!.itemView.performClick()
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(coupons).resultIntent)
        waitUntil { screen.text(R.id.UI_OrderCoupons) == "减2.0元" }
        // The start price of 8.00 less 2 gives 6.00.
        assertEquals("6.00", screen.text(R.id.UI_Amount))

        screen.click(R.id.UI_Save)
        val result = shadowOf(screen).resultIntent
        // The result returns index 0, so the caller replaces the receiver it was editing.
        assertEquals(0, result.getIntExtra("index", -1))
        assertEquals("2元立减券", result.getParcelableExtra<OrderCalcRequestBean>("orderCalcBean")!!.couponName)
        // The last price part returned is 实付金额.
        assertEquals("实付金额", result.getParcelableArrayListExtra<PriceDescBean>("priceDesc")!!.last().name)
    }

    @Test
    fun aCouponAnotherReceiverHoldsIsNotPickedAgain() {
        // The first coupon the server lists for these arguments is recorded as saved in
        // CouponRepository before the screen opens.
        val best = call { ServerApi.getOrderCoupons(8.0, "330106", false) }.data!!.items[0]
        CouponRepository.saveCoupon(best.id)
        val screen = open()
        screen.pickCustomerAddress()
        waitUntil { screen.text(R.id.UI_OrderCoupons).startsWith("减") }
        // 立减2元 is held: the 8.5折 coupon comes next (8.00 × 0.15 = 1.20 off)
        assertEquals("6.80", screen.text(R.id.UI_Amount))
    }

    @Test
    fun aCouponThatNoLongerAppliesIsNotSaved() {
        val screen = open()
        screen.pickCustomerAddress()
        waitUntil { screen.text(R.id.UI_OrderCoupons) == "减2.0元" }
        // the store's coupons for any price go to other orders meanwhile (8.00 is under 满15)
        val store = call { ServerApi.getAddressList(1, false) }.data!!.data[0]
        // One order is placed per usable coupon, each with that coupon's id in the coupon slot.
        for (coupon in call { ServerApi.getOrderCoupons(8.0, "330106", false) }.data!!.items.filter { it.isUsable }) {
            val receiver = OrderCalcRequestBean(customer.adCode, customer.latitude, customer.longitude, coupon.id, 1, "1", 5,
                customer.detail, customer.address, customer.name, customer.phone, "", 0.0, 0.0, null, null)
            call { ServerApi.addOrder(store.latitude, store.longitude, store.detail!!, store.address!!, store.name!!, store.phone!!,
                store.adCode, "", listOf(receiver), false) }
        }
        // The refresh reloads the coupons, and afterwards none can be used.
        screen.click(R.id.UI_Refresh)
        waitUntil { screen.text(R.id.UI_OrderCoupons) == "无可用优惠券" }
        screen.click(R.id.UI_Save)
        val saved = shadowOf(screen).resultIntent.getParcelableExtra<OrderCalcRequestBean>("orderCalcBean")!!
        // The saved bean gets coupon "0" and its pay price equals the order price, so the dropped
        // 2-yuan discount is not saved.
        assertEquals("0", saved.couponId)
        assertEquals(saved.orderPrice, saved.payPrice, 0.001)
    }

    @Test
    fun aWeightChangedThenCancelledIsNotSaved() {
        val screen = open()
        screen.pickCustomerAddress()
        waitUntil { screen.text(R.id.UI_OrderCoupons).startsWith("减") }
        screen.click(R.id.UI_OrderItems)
        val goods = ShadowDialog.getLatestDialog()
        // Tapping add in the goods dialog raises the weight, and the cancel below has to undo
        // that.
        goods.findViewById<View>(R.id.UI_OrderWeightAdd).performClick()
        goods.findViewById<View>(R.id.UI_Cancle).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog's cancel listener runs from the looper
        screen.click(R.id.UI_Save)
        val saved = shadowOf(screen).resultIntent.getParcelableExtra<OrderCalcRequestBean>("orderCalcBean")!!
        // The weight is still initWeight 5, and the label still shows the <5KG range.
        assertEquals(5, saved.weight)
        assertEquals("餐饮/<5KG", screen.text(R.id.UI_OrderItems))
    }

    @Test
    fun recognisedTextFillsTheReceiver() {
        val screen = open()
        screen.click(R.id.UI_IntelligentIdentification)
        val request = shadowOf(screen).nextStartedActivityForResult
        val recognition = Robolectric.buildActivity(CharRecognitionActivity::class.java, request.intent).setup().get()
        // The sample text holds a name, a phone number written with spaces, and an address with
        // its building and room.
        recognition.findViewById<TextView>(R.id.UI_Content).text = "收件人：王五，电话 139 0000 1234，地址：杭州市拱墅区莫干山路50号2幢301室"
        recognition.findViewById<View>(R.id.UI_Commit).performClick()
        waitUntil { shadowOf(recognition).peekNextStartedActivityForResult() != null }
        val search = shadowOf(recognition).nextStartedActivityForResult
        // The recognition screen searches only the street part of the address, without 2幢301室.
        assertEquals("杭州市拱墅区莫干山路50号", search.intent.getStringExtra("searchText"))
        // This place is returned as the search screen's pick.
        val place = Address(name = "莫干山路50号", address = "杭州市拱墅区莫干山路50号", adcode = "330105", latitude = 30.29053, longitude = 120.15311)
        shadowOf(recognition).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("addressInfo", place))
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(recognition).resultIntent)

        // The parts are spread over four fields: the place name, the leftover 2幢301室 as the
        // remark, the name, and the phone with its spaces removed, so 139 0000 1234 becomes
        // 13900001234.
        assertEquals(listOf("莫干山路50号", "2幢301室", "王五", "13900001234"),
            listOf(R.id.UI_ChooseStoreAddress, R.id.UI_AddressRemark, R.id.UI_AddressName, R.id.UI_AddressPhone).map { screen.text(it) })
        // After recognition the screen prices the receiver and applies a coupon.
        waitUntil { screen.text(R.id.UI_OrderCoupons).startsWith("减") }
    }

    @Test
    fun saveChecksAddressNameAndPhoneInTurn() {
        val screen = open()
        // With nothing filled in, the address is checked first.
        screen.click(R.id.UI_Save)
        assertEquals("请选择收件地址", ShadowToast.getTextOfLatestToast())
        screen.pickCustomerAddress()
        // The picked address fills the name field, so it is cleared to reach the name check.
        screen.findViewById<TextView>(R.id.UI_AddressName).text = ""
        screen.click(R.id.UI_Save)
        assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast())
        screen.findViewById<TextView>(R.id.UI_AddressName).text = "李四"
        // 137 00 is too short, so it fails the phone check, which comes last.
        screen.findViewById<TextView>(R.id.UI_AddressPhone).text = "137 00"
        screen.click(R.id.UI_Save)
        assertEquals("请填写正确的收件人手机号", ShadowToast.getTextOfLatestToast())
    }
}
