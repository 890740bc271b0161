/*
 * The activity collects one order recipient: the receiver address, name and phone, the goods type
 * and weight, the delivery type, a remark and a coupon. It returns them to the caller as an
 * OrderCalcRequestBean together with the price breakdown list. Inputs arrive as intent extras
 * (sender address, goods type list, minimum weight, an optional earlier bean and a network state),
 * and onContentReady wires the clicks, pre-fills the form and sets the price area. Changes to the
 * address, delivery type, goods or coupon all reprice through loadOrderPrice, which updates the
 * shared price and coupon fields and the labels. Sub-screens return through onActivityResult with
 * request codes 11 to 15, and submitOrder validates the form before finishing with RESULT_OK.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.register.RecipientAddressMapActivity
import com.quadera.shangjia.adapter.GoodsTypeAdapter
import com.quadera.shangjia.adapter.OrderPriceAdapter
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.CharRecognition
import com.quadera.shangjia.bean.CouponBean
import com.quadera.shangjia.bean.GoodsType
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.OrderPriceBean
import com.quadera.shangjia.bean.PriceDescBean
import com.quadera.shangjia.entity.Address
import app.util.resColor
import app.util.toast
import app.util.trimSpace
import app.util.formatDecimal
import app.data.repo.CouponRepository
import app.lifecycle.BottomDialog
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.status.NetStatus
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.util.ArrayList
import kotlin.math.abs

/**
 * 介绍：手动添加收件人
 */
class AddRecipientActivity : DynamicActivity() {

    /**
     * The caller must supply an AddressResultBean.Data under "senderAddress", because the hard
     * cast fails on first use otherwise; its coordinates, adCode and cityCode feed the price,
     * coupon, map picker and price explanation requests.
     */
    private val senderAddress by lazy { intent.getParcelableExtra<Parcelable>("senderAddress") as AddressResultBean.Data }
    /**
     * The goods types the user can choose from. Index 0 is the default when no earlier bean is
     * passed, so the list must then be non-empty, and goodsTypeIndex indexes into it for names and
     * ids.
     */
    private val goodsTypeList by lazy { intent.getParcelableArrayListExtra<GoodsType.Item>("goodsTypeList") }
    /**
     * The minimum weight, 0 when the extra is missing. The weight can never be lowered below it,
     * and while the weight equals it the weight is shown with a "<" prefix.
     */
    private val initWeight by lazy { intent.getIntExtra("initWeight", 0) }
    /**
     * A safe cast, so this is null when no earlier recipient was passed; that null selects the
     * new-recipient path in fillFromOrderCalc.
     */
    private val orderCalcBean by lazy { intent.getParcelableExtra<Parcelable>("orderCalcBean") as? OrderCalcRequestBean }
    //订单状态（决定价格区域的显示）
    private val addOrderState by lazy { intent.getSerializableExtra("addOrderState") as NetStatus }


    //配送方式：1为即时送，2为专人专送
    private var distributeType: Int = 1
    //物品重量
    private var orderWeight: Int = 0
    //备注信息
    private var orderRemark: String? = null
    //物品类型ID
    private var goodsTypeId: String? = null
    /**
     * The position in goodsTypeList of the chosen type, kept beside goodsTypeId; submitOrder reads
     * the type name from this index, not from the id.
     */
    private var goodsTypeIndex = 0

    /**
     * The last amounts from the price endpoint, or the values copied from the incoming bean. Both
     * are returned by submitOrder, and orderPrice is also the amount coupon lists are requested
     * for.
     */
    private var payPrice = 0.00
    private var orderPrice = 0.00

    //当前选中的优惠券ID
    private var couponId: String? = null
    /**
     * Text built by computeCouponDesc from the chosen coupon's rule type. It is cleared when no
     * coupon is usable and is returned as couponName.
     */
    private var couponDesc: String? = null

    //价格明细数据
    private var priceDescList: ArrayList<PriceDescBean>? = null
    //收件人信息
    private var receiverAddress: Address? = null

    /**
     * The cached coupon list, fetched on first need for the coupon picker or the price labels and
     * replaced whenever automatic selection finds usable coupons.
     */
    private var couponBean: CouponBean? = null

    /**
     * Starts from addOrderState in onCreate, then every price request rewrites it to Enable or
     * NetError; updatePriceState reads it to choose which of three layouts is visible.
     */
    private var orderState = NetStatus.Enable

    /**
     * An "index" extra other than -1 means an existing recipient is being edited, which only
     * changes the title.
     */
    override fun getActionBarTitle(): String {
        return if (intent.getIntExtra("index", -1) != -1)
            "修改收件人"
        else
            "添加收件人"
    }

    override fun getMainLayoutRes(): Int {
        return R.layout.activity_add_recipient
    }

    /**
     * No data is fetched here; pricing starts from onContentReady once a receiver address exists.
     */
    override suspend fun loadData() {
        showContentPage()
    }

    override suspend fun refreshData() {
    }

    /**
     * Every view registered here routes to onClick, which dispatches by view identity. The
     * listeners are set before the form is filled, and the price area is then shown according to
     * orderState.
     */
    override fun onContentReady() {
        findViewById<EditText>(R.id.UI_ChooseStoreAddress).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.UI_CommonlyUsedAddress).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.UI_IntelligentIdentification).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_OrderItems).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_OrderDistribution).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_OrderCoupons).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_OrderNote).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_PriceDetail).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_Save).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_Refresh).setOnClickListener(this)
        fillFromOrderCalc()
        updatePriceState()
    }

    /**
     * The form is filled in one of two ways: from the earlier bean, which also reprices it, or
     * from the defaults, which leaves the price untouched until an address is chosen.
     */
    private fun fillFromOrderCalc() {
        if (orderCalcBean != null) {
            //携带的订单数据回显
            goodsTypeId = orderCalcBean?.goodsType
            orderWeight = orderCalcBean?.weight ?: 0
            orderRemark = orderCalcBean?.remark
            orderPrice = orderCalcBean?.orderPrice ?: 0.00
            payPrice = orderCalcBean?.payPrice ?: 0.00
            distributeType = orderCalcBean?.distributeType ?: 1
            // Keeps the index in step with the restored id, so the goods dialog and submitOrder
            // refer to the same type.
            goodsTypeIndex = goodsTypeList.indexOfFirst { it.id == orderCalcBean?.goodsType }

            findViewById<EditText>(R.id.UI_ChooseStoreAddress).setText(orderCalcBean?.address)
            findViewById<EditText>(R.id.UI_ChooseStoreAddress)
                .setTextColor(resColor(R.color.color_common_text_normal))
            findViewById<TextInputEditText>(R.id.UI_AddressRemark).setText(orderCalcBean?.number)
            findViewById<TextInputEditText>(R.id.UI_AddressName).setText(orderCalcBean?.person)
            findViewById<TextInputEditText>(R.id.UI_AddressPhone).setText(orderCalcBean?.mobile)
            findViewById<TextView>(R.id.UI_OrderItems).text =
                "${orderCalcBean?.goodsTypeName}/${orderCalcBean?.weight}KG"
            findViewById<TextView>(R.id.UI_OrderDistribution).text =
                if (orderCalcBean?.distributeType == 1) "即时送" else "专人专送"
            findViewById<TextView>(R.id.UI_OrderNote).text = orderCalcBean?.remark
            // A receiver Address is rebuilt from the bean, with name and address both taken from
            // the single stored address text. Having it set is what lets loadOrderPrice and the
            // coupon click go ahead.
            receiverAddress = Address().apply {
                name = orderCalcBean?.address
                address = orderCalcBean?.address
                latitude = orderCalcBean?.latitude
                longitude = orderCalcBean?.longitude
                adcode = orderCalcBean?.adCode
            }
            // When the stored coupon id is non-null, loadOrderPrice reprices with it as given
            // instead of choosing a coupon; submitOrder stores "0" when none was chosen.
            loadOrderPrice(orderCalcBean?.couponId)
        } else {
            //未携带订单数据时的默认回显
            orderWeight = initWeight
            // The default is the first goods type, and goodsTypeIndex keeps its initial 0 to match
            // it.
            goodsTypeId = goodsTypeList[0].id
            // The "<" marks a weight still at the minimum; for example, initWeight 5 shows as
            // "name/<5KG".
            findViewById<TextView>(R.id.UI_OrderItems).text =
                "${goodsTypeList[0].name}/<${initWeight}KG"
        }
    }

    /**
     * Reads the three text fields, then checks in order that an address is chosen, that a name is
     * entered and that the phone is long enough, stopping at the first failure with a toast.
     */
    private fun submitOrder() {
        val number = findViewById<TextInputEditText>(R.id.UI_AddressRemark).text?.toString()
        val name = findViewById<TextInputEditText>(R.id.UI_AddressName).text?.toString()
        val mobile = findViewById<TextInputEditText>(R.id.UI_AddressPhone).trimSpace()
        if (receiverAddress ==null) {
            toast("请选择收件地址")
            return
        }
        if (name.isNullOrEmpty()) {
            toast("请输入收件人姓名")
            return
        }
        // Only the length is checked: "123456" is rejected, while any text of seven or more
        // characters passes.
        if (mobile.length < 7) {
            toast("请填写正确的收件人手机号")
            return
        }
        // The receiver must carry an adcode, latitude and longitude, since they are unwrapped with
        // !!; couponId becomes "0" when no coupon is selected.
        val addRecipientInfo = OrderCalcRequestBean(
            adCode = receiverAddress!!.adcode!!,
            latitude = receiverAddress!!.latitude!!,
            longitude = receiverAddress!!.longitude!!,
            couponId = couponId ?: "0",
            distributeType = distributeType,
            goodsType = goodsTypeId,
            weight = orderWeight,
            number = number,
            address = receiverAddress!!.name,
            person = name,
            mobile = mobile,
            remark = orderRemark,
            payPrice = payPrice,
            orderPrice = orderPrice,
            couponName = couponDesc,
            goodsTypeName = goodsTypeList[goodsTypeIndex].name
        )
        // Intent.putExtra returns the same intent, so the launching intent is reused and the
        // extras the caller sent, such as "index", go back with the result.
        val intent = intent
            .putExtra("orderCalcBean", addRecipientInfo)
            .putParcelableArrayListExtra("priceDesc", priceDescList)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 选择时效对话框
     *  1为即时送，2为专人专送
     */
    private fun showDistributionDialog() {
        // The radio button matching the current distributeType is pre-checked, so confirming
        // without a change keeps the same value.
        BottomDialog(this).apply {
            setContentView(R.layout.dialog_layout_distribution)
            if (distributeType == 1) {
                findViewById<RadioButton>(R.id.UI_ImmediatelySend).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.UI_SpecialDelivery).isChecked = true
            }
            findViewById<TextView>(R.id.UI_DistributionCancel).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.UI_DistributionSure).setOnClickListener {
                // The old value is saved so the price is requested again only when the delivery
                // type actually changed.
                val lastDistributeType = distributeType
                distributeType = if (findViewById<RadioButton>(R.id.UI_ImmediatelySend).isChecked) 1 else 2
                val distribution = if (distributeType == 1) "即时送" else "专人专送"
                this@AddRecipientActivity.findViewById<TextView>(R.id.UI_OrderDistribution).text = distribution
                dismiss()
                if (lastDistributeType !=distributeType) loadOrderPrice()
            }
        }.show()
    }

    /**
     * 显示“价格明细”弹窗
     */
    private fun showPriceDetailDialog() {
        // Nothing opens until a price load has filled priceDescList, and nothing opens for an
        // empty list.
        priceDescList?.let {
            if (it.isEmpty()) return
            BottomDialog(this).apply {
                setContentView(R.layout.dialog_layout_order_price_detail)
                findViewById<RecyclerView>(R.id.UI_OrderPriceDetailRv).layoutManager =
                    LinearLayoutManager(this@AddRecipientActivity)
                findViewById<RecyclerView>(R.id.UI_OrderPriceDetailRv)
                    .adapter = OrderPriceAdapter(it)
                findViewById<TextView>(R.id.UI_Sure).setOnClickListener {
                    dismiss()
                }
                // priceDescList is only set inside loadOrderPrice, which returns early without a
                // receiver, so receiverAddress is set whenever this link is reachable. Missing
                // receiver coordinates fall back to 0.0.
                findViewById<TextView>(R.id.UI_OrderPriceDetail)
                    .setOnClickListener {
                        dismiss()
                        //价格明细说明
                        val intent = Intent(this@AddRecipientActivity, PriceExplainActivity::class.java)
                        val params = PriceExplainActivity.Params(
                            senderAddress.adCode,
                            PriceExplainActivity.Params.LatLng(
                                senderAddress.latitude,
                                senderAddress.longitude
                            ),
                            arrayListOf(
                                PriceExplainActivity.Params.LatLng(
                                    receiverAddress!!.latitude?:0.00,
                                    receiverAddress!!.longitude?:0.00
                                )
                            )
                        )
                        intent.putExtra("params", params)
                        intent.putExtra("url", UrlProvider.priceNoticeUrl)
                        startActivity(intent)
                    }
            }.show()
        }
    }

    /**
     * The weight is edited live in orderWeight while the dialog is open. Sure commits the goods id
     * and updates the summary label, while cancelling restores the weight the dialog opened with.
     */
    private fun showGoodsTypeDialog() {
        BottomDialog(this).apply {
            setContentView(R.layout.layout_dialog_choose_goods_type)
            // Cancelling (the button, back or a tap outside) puts back the weight the dialog opened
            // with, as the summary and the price still show it.
            val weightOnOpen = orderWeight
            setOnCancelListener { orderWeight = weightOnOpen }
            // The same rule as the summary applies: at the minimum the weight is shown as "<N",
            // otherwise as the plain number.
            findViewById<TextView>(R.id.UI_OrderWeight).text =
                if (initWeight == orderWeight) "<$initWeight" else "" + orderWeight
            findViewById<RecyclerView>(R.id.UI_OrderItemsTypeRv).layoutManager =
                GridLayoutManager(this@AddRecipientActivity, 3)
            val adapter = GoodsTypeAdapter()
            // A tap only moves the highlight and goodsTypeIndex; goodsTypeId is not committed
            // until Sure. The old and new positions are both redrawn so that only one cell appears
            // selected.
            adapter.setOnItemClickListener { position ->
                val previousPosition = adapter.getSelectedPosition()
                adapter.setSelectedPosition(position)
                goodsTypeIndex = position
                adapter.notifyItemChanged(previousPosition)
                adapter.notifyItemChanged(position)
            }
            findViewById<RecyclerView>(R.id.UI_OrderItemsTypeRv).adapter = adapter
            adapter.updateData(this@AddRecipientActivity.goodsTypeList, goodsTypeIndex)
            findViewById<TextView>(R.id.UI_Cancle).setOnClickListener {
                cancel()
            }
            findViewById<TextView>(R.id.UI_Sure).setOnClickListener {
                goodsTypeId = goodsTypeList[goodsTypeIndex].id
                dismiss()
                // The summary copies the dialog's weight text, so a minimum of 5 becomes
                // "name/<5KG" and 7 becomes "name/7KG".
                this@AddRecipientActivity.findViewById<TextView>(R.id.UI_OrderItems).text =
                    "${goodsTypeList[goodsTypeIndex].name}/${findViewById<TextView>(R.id.UI_OrderWeight).text}KG"
                if (goodsTypeIndex == adapter.getSelectedPosition())
                    loadOrderPrice()
            }
            // There is no upper bound on the weight. Any increase lifts it above the minimum, so
            // the subtract icon is switched to its enabled look.
            findViewById<ImageView>(R.id.UI_OrderWeightAdd).setOnClickListener {
                orderWeight++
                findViewById<ImageView>(R.id.UI_OrderWeightSubtraction)
                    .setImageDrawable(getDrawable(R.drawable.ic_subtract_enable))
                findViewById<TextView>(R.id.UI_OrderWeight).text = orderWeight.toString()
            }
            // The weight is floored at initWeight. For example, with initWeight 5, pressing at 6
            // gives 5, which then disables the icon and shows "<5"; pressing again at 5 changes
            // nothing.
            findViewById<ImageView>(R.id.UI_OrderWeightSubtraction).setOnClickListener {
                if (orderWeight > initWeight) {
                    orderWeight--
                    findViewById<TextView>(R.id.UI_OrderWeight).text = orderWeight.toString()
                }
                if (orderWeight == initWeight) {
                    findViewById<ImageView>(R.id.UI_OrderWeightSubtraction)
                        .setImageDrawable(getDrawable(R.drawable.ic_subtract_disable))
                    findViewById<TextView>(R.id.UI_OrderWeight).setText("<$orderWeight")
                }
            }
        }.show()
    }

    /**
     * Exactly one of the price, error and offline layouts is made visible. Any state other than
     * Offline or NetError, including Enable, shows the price.
     */
    private fun updatePriceState() {
        when (orderState) {
            NetStatus.Offline -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout)?.visibility = View.VISIBLE
            }
            NetStatus.NetError -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout)?.visibility = View.GONE
            }
            else -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Non-OK results are ignored, so backing out of any picker leaves the current state unchanged.
     * Codes 11, 14 and 15 replace the receiver and reprice, 12 sets the remark and 13 applies a
     * coupon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            //选择收件地址
            11 -> {
                data ?: return
                receiverAddress = data.getParcelableExtra<Parcelable>("addressInfo") as Address
                findViewById<EditText>(R.id.UI_ChooseStoreAddress)?.setText(receiverAddress!!.name)
                loadOrderPrice()
            }
            //备注信息
            12 -> {
                data ?: return
                orderRemark = data.getStringExtra("orderNote")
                findViewById<TextView>(R.id.UI_OrderNote)?.setText(orderRemark)
            }
            //优惠券信息
            13 -> {
                // A missing result or id becomes "0", which is non-null, so loadOrderPrice applies
                // it as a chosen coupon instead of picking one automatically.
                loadOrderPrice(data?.getStringExtra("couponId") ?: "0")
            }
            //常用地址
            14 -> {
                data ?: return
                // A saved address also fills the detail, name and phone fields, overwriting
                // anything already typed in them.
                val address = data.getParcelableExtra<Parcelable>("addressData") as AddressResultBean.Data
                receiverAddress = Address().apply {
                    name = address.address
                    adcode = address.adCode
                    latitude = address.latitude
                    longitude = address.longitude
                    adcode = address.adCode
                }
                findViewById<EditText>(R.id.UI_ChooseStoreAddress)?.setText(receiverAddress!!.name)
                findViewById<TextInputEditText>(R.id.UI_AddressRemark)?.setText(address.detail)
                findViewById<TextInputEditText>(R.id.UI_AddressName)?.setText(address.name)
                findViewById<TextInputEditText>(R.id.UI_AddressPhone)?.setText(address.phone)
                loadOrderPrice()
            }
            //智能辨识
            15 -> {
                data ?: return
                // Recognition returns both the resolved address and the parsed text, and the
                // parsed number, person and mobile overwrite the three fields.
                receiverAddress = data.getParcelableExtra<Parcelable>("addressInfo") as Address
                val address = data.getParcelableExtra<Parcelable>("charRecognition") as CharRecognition.Info
                findViewById<EditText>(R.id.UI_ChooseStoreAddress)?.setText(receiverAddress!!.name)
                findViewById<TextInputEditText>(R.id.UI_AddressRemark)?.setText(address.number)
                findViewById<TextInputEditText>(R.id.UI_AddressName)?.setText(address.person)
                findViewById<TextInputEditText>(R.id.UI_AddressPhone)?.setText(address.mobile)
                loadOrderPrice()
            }
        }
    }

    /**
     * Only the three text fields count as entered data, so a chosen address or goods type alone
     * does not trigger the confirmation. Both exits return RESULT_CANCELED with the launching
     * intent.
     */
    override fun onBackPressed() {
        val number = findViewById<TextInputEditText>(R.id.UI_AddressRemark)?.text?.toString()
        val name = findViewById<TextInputEditText>(R.id.UI_AddressName)?.text?.toString()
        val mobile = findViewById<TextInputEditText>(R.id.UI_AddressPhone)?.trimSpace()
        if (number.isNullOrEmpty() && name.isNullOrEmpty() && mobile.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        } else {
            ConfirmDialog(this).apply {
                setTitleText("取消提醒")
                setContent("返回将不会保存已录入的信息，确定返回吗？")
                setLeftButton("取消") {
                    dismiss()
                }
                setRightButton("确定") {
                    dismiss()
                    setResult(Activity.RESULT_CANCELED, intent)
                    finish()
                }
            }.show()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.UI_ActionBar_Back) -> onBackPressed() //返回键
            findViewById<EditText>(R.id.UI_ChooseStoreAddress) -> { //选择收件地址
                val intent = Intent(this, RecipientAddressMapActivity::class.java)
                intent.putExtra("cityCode", senderAddress.cityCode)
                intent.putExtra("enableHistory", true)
                startActivityForResult(intent, 11, null)
            }
            findViewById<LinearLayout>(R.id.UI_CommonlyUsedAddress) -> { //常用地址
                val intent = Intent(this, CommonlyUsedAddressActivity::class.java)
                startActivityForResult(intent, 14, null)
            }
            findViewById<LinearLayout>(R.id.UI_IntelligentIdentification) -> { //智能辨识
                val intent = Intent(this, CharRecognitionActivity::class.java)
                startActivityForResult(intent, 15, null)
            }
            findViewById<TextView>(R.id.UI_OrderItems) -> showGoodsTypeDialog() //物品品类
            findViewById<TextView>(R.id.UI_OrderDistribution) -> showDistributionDialog() //时效
            findViewById<TextView>(R.id.UI_OrderCoupons) -> { //优惠券
                // Coupons need a receiver. The list is fetched once for the current orderPrice,
                // and a failed fetch silently leaves the picker closed.
                receiverAddress ?: return
                launch {
                    if (couponBean == null) {
                        couponBean = fetchCouponList(orderPrice) ?: return@launch
                    }
                    val intent = Intent(this@AddRecipientActivity, SelectCouponsActivity::class.java)
                    // The current coupon id is passed so the picker can show the active choice;
                    // its answer comes back as request 13.
                    intent.putExtra("couponId", couponId)
                    intent.putParcelableArrayListExtra("couponList", couponBean!!.items)
                    startActivityForResult(intent, 13, null)
                }
            }
            findViewById<TextView>(R.id.UI_OrderNote) -> { //备注信息
                val intent = Intent(this, OrderNoteActivity::class.java)
                intent.putExtra("orderNote", orderRemark)
                startActivityForResult(intent, 12, null)
            }
            findViewById<TextView>(R.id.UI_PriceDetail) -> showPriceDetailDialog() //价格明细
            findViewById<TextView>(R.id.UI_Save) -> submitOrder() //保存
            findViewById<TextView>(R.id.UI_Refresh) -> loadOrderPrice() //价格刷新入口
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The network state from the caller seeds orderState before any price request can change
        // it.
        orderState = addOrderState
    }

    /**
     * With an id, that coupon is applied as given. Without one, the order is first priced with no
     * coupon, and coupons are fetched for that amount. If none is usable, the coupon-free price is
     * applied and the function stops. Otherwise the first usable coupon that CouponRepository does
     * not report is chosen. Both paths then ensure a coupon list, build the description, price
     * with the chosen coupon and update the labels.
     */
    private fun loadOrderPrice(id: String? = null) {
        if (receiverAddress ==null) return
        launch {
            showLoadingDialog()
            if (id != null) {
                couponId = id
            } else {
                //注意：最优选中优惠券应该在没有优惠的情况下，再请求一次生成优惠券列表，最后统一计算金额
                val data = fetchOrderPrice(null) ?: return@launch
                val coupons = fetchCouponList(data.orderPrice.price) ?: return@launch
                if (coupons.usableCount == 0) {
                    payPrice = data.payPrice.price
                    orderPrice = data.orderPrice.price
                    priceDescList = data.desc
                    findViewById<TextView>(R.id.UI_Amount)?.text = payPrice.formatDecimal()
                    couponDesc = null
                    couponId = null
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.setText("无可用优惠券")
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.background = null
                    return@launch
                } else {
                    couponBean = coupons
                    // If every usable coupon is reported by CouponRepository, couponId becomes
                    // null and the second request is priced without a coupon.
                    couponId = couponBean!!.items.firstOrNull {
                        !CouponRepository.instance.hasCoupon(it.id) && it.isUsable
                    }?.id
                    computeCouponDesc(couponId)
                }
            }
            // 前面逻辑分支，不一定执行此时couponBean对象有值，所以这里还要主动判断一下
            if (couponBean == null) {
                couponBean = fetchCouponList(orderPrice) ?: return@launch
            }
            computeCouponDesc(couponId)
            fetchOrderPrice(couponId)?.also {
                payPrice = it.payPrice.price
                orderPrice = it.orderPrice.price
                priceDescList = it.desc
                findViewById<TextView>(R.id.UI_Amount)?.text = payPrice.formatDecimal()
                // A non-zero coupon amount shows "减{money}元" for the chosen coupon. Otherwise the
                // label counts the usable coupons not reported by CouponRepository; for example,
                // three give "3张可用" on a highlighted background.
                val couponPrice = abs(it.couponPrice.price)
                val couponMoney = couponBean!!.items.firstOrNull { c -> c.id == couponId }?.money
                if (couponPrice != 0.00) {
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.setText("减${couponMoney}元")
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.background = null
                } else {
                    val count = couponBean!!.items.count {
                        !CouponRepository.instance.hasCoupon(it.id) && it.isUsable
                    }
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.setText("${count}张可用")
                    findViewById<TextView>(R.id.UI_OrderCoupons)?.background = getDrawable(R.drawable.bg_11f53d80_4r)
                }
            }
        }.invokeOnCompletion {
            dismissLoadingDialog()
        }
    }

    /**
     * 计算优惠券描述语
     */
    private fun computeCouponDesc(id: String?) {
        // couponBean must already be set, and both callers ensure that. A null or unknown id, or
        // an unknown ruleType, gives null. The money is formatted with the default-locale
        // NumberFormat, so ruleType 20 with 5.0 gives "5元立减券" and ruleType 30 with 8.5 gives
        // "8.5折折扣券".
        val coupon = couponBean!!.items.firstOrNull { it.id == id }
        couponDesc = when (coupon?.ruleType) {
            10 -> NumberFormat.getInstance().format(coupon.money) + "元满减券"
            20 -> NumberFormat.getInstance().format(coupon.money) + "元立减券"
            30 -> NumberFormat.getInstance().format(coupon.money) + "折折扣券"
            else -> null
        }
    }

    /**
     * 计算价格接口
     */
    private suspend fun fetchOrderPrice(couponId: String?): OrderPriceBean.Data? {
        // Requires receiver latitude/longitude and goodsTypeId to be set, since the !! calls throw
        // otherwise. isLoading is false, so no loading dialog is shown. Any
        // unsuccessful or empty response switches orderState to NetError, and a successful one
        // restores Enable.
        ServerApi.getOrderPrice(
            shipLat = senderAddress.latitude,
            shipLng = senderAddress.longitude,
            receiptLat = receiverAddress!!.latitude!!,
            receiptLng = receiverAddress!!.longitude!!,
            goodId = goodsTypeId!!,
            weightRange = orderWeight.toString(),
            areaCode = senderAddress.adCode,
            couponId = couponId,
            vip = distributeType.toString(),
            isLoading = false
        ).also {
            if (it.isSuccess && it.data != null) {
                orderState = NetStatus.Enable
                updatePriceState()
                // The return inside also exits fetchOrderPrice itself, handing back the inner
                // payload of the response body.
                return it.data!!.data
            } else {
                orderState = NetStatus.NetError
                updatePriceState()
                return null
            }
        }
    }

    /**
     * 优惠券列表公用接口
     */
    private suspend fun fetchCouponList(price: Double): CouponBean? {
        // Unlike fetchOrderPrice, a failure here leaves orderState and the layouts unchanged and
        // only returns null, which makes every caller stop quietly. The price argument is the
        // order amount the coupons are evaluated against.
        ServerApi.getOrderCoupons(
            price = price,
            adcode = senderAddress.adCode,
            isLoading = false
        ).also {
            if (it.isSuccess && it.data != null) {
                return it.data
            } else {
                return null
            }
        }
    }

}
