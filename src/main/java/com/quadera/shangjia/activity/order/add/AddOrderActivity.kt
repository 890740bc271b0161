/*
 * Drives an order-entry screen with one sender address and a growing list of receivers, each
 * priced by the server before the order is submitted. Loading starts in loadData, which takes
 * either the normal path (loadPage, starting from the default address) or the reorder path
 * (loadOrderAgain, copying a previous order). Both paths then fetch goods types and the initial
 * weight, and call refreshPrice. The RecyclerView adapter reads receiverList, senderAddress and
 * addOrderState directly, so those fields must be updated before the adapter is notified. Child
 * screens return through onActivityResult using request codes 1 to 5, and CouponRepository is kept
 * in step with each receiver's couponId.
 */
package com.quadera.shangjia.activity.order.add

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.manage.OrderManagerFragment
import com.quadera.shangjia.activity.user.address.AddAddressActivity
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.AddressResultBean
import com.quadera.shangjia.bean.CalculateResultBean
import com.quadera.shangjia.bean.GoodsType
import com.quadera.shangjia.bean.OrderCalcRequestBean
import com.quadera.shangjia.bean.PriceDescBean
import com.quadera.shangjia.bean.PriceListDescBean

import cpf.marqueeview.MarqueeView

import app.util.ScaleUtils
import app.util.resColor
import app.util.formatDecimal
import app.util.toast
import app.util.toSizeSpan
import app.status.NetStatus
import app.status.NetStatus.Disable
import app.status.NetStatus.Enable
import app.status.NetStatus.NetError
import app.status.NetStatus.Offline
import app.data.repo.CouponRepository
import app.data.repo.UserRepository
import app.net.request.GsonProvider
import app.net.request.ServerApi

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.text.NumberFormat

class AddOrderActivity : DynamicActivity() {
    /**
     * Sender for the whole order. It is null until a default, chosen or reordered address is set,
     * and it decides whether adapter row 0 is a sender row or a placeholder row.
     */
    internal var senderAddress: AddressResultBean.Data? = null
    /**
     * Assigned only when loadPage or loadOrderAgain succeeds. It is passed to AddRecipientActivity
     * from the footer row and from receiver rows.
     */
    private lateinit var goodsTypeList: ArrayList<GoodsType.Item>
    private var orderAgain = false
    /**
     * Minimum weight from fetchInitWeight. The value 0 is treated as a load failure, and
     * calculatePrice raises receiver weights to at least this value.
     */
    private var initWeight = 0
    /**
     * Notice texts from the last fetchInitWeight response. updateLayoutVisibility shows them in
     * the bottom marquee.
     */
    private var notices: List<String>? = null
    /**
     * View-type codes returned by getItemViewType. Row 0 is senderType or defaultType, the last
     * row is footType, and every row between is receiverType.
     */
    private val senderType = 1
    private val footType = 2
    private val receiverType = 0
    private val defaultType = 3
    /**
     * Controls both the bottom layout and the address rows. Disable switches the address rows to
     * choosing a store address, NetError shows the error layout, and Offline shows the offline
     * layout.
     */
    var addOrderState: NetStatus = Enable
    /**
     * Receivers in display order. Index i is shown at adapter position i + 1 and is sent to the
     * server in this order.
     */
    private val receiverList = ArrayList<OrderCalcRequestBean>()
    /**
     * Price descriptions kept index-aligned with receiverList. Deleting, editing and repricing all
     * change both lists at the same index.
     */
    private var priceListDesc = PriceListDescBean(ArrayList())

    override fun getMainLayoutRes(): Int {
        return R.layout.uikit_add_order_list
    }

    override fun getActionBarTitle(): String {
        return "确认订单"
    }

    /**
     * Shared by the first load, refreshData and result codes 4 and 5. Each run starts by clearing
     * every stored coupon, because repricing assigns coupons again.
     */
    override suspend fun loadData() {
        CouponRepository.instance.clearCoupons()
        orderAgain = intent.getBooleanExtra("orderAgain", false)
        if (orderAgain) {
            // A reorder intent must carry orderCode, otherwise this throws.
            val orderCode = intent.getStringExtra("orderCode")!!
            loadOrderAgain(orderCode)
        } else {
            loadPage()
        }
    }

    /**
     * Wires the click handlers and builds the list. Row layout is derived from receiverList.size,
     * so getItemCount, getItemViewType and the decoration all agree: with 2 receivers there are 4
     * rows, where 0 is the sender, 1 and 2 are receivers, and 3 is the footer.
     */
    override fun onContentReady() {
        findViewById<TextView>(R.id.UI_Submit).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_PriceDetail).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_Refresh).setOnClickListener(this)
        findViewById<MarqueeView>(R.id.UI_BannerBottom).bindLifecycle(lifecycle)
        findViewById<RecyclerView>(R.id.UI_Recycler).apply {
            layoutManager = LinearLayoutManager(this@AddOrderActivity)
            // Adds scaled 10 padding on both sides to every row, 12 above the first row, and 12
            // below the footer at position receiverList.size + 1.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.left = ScaleUtils.scaleInt(10)
                    outRect.right = ScaleUtils.scaleInt(10)
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = ScaleUtils.scaleInt(12)
                    } else if (parent.getChildAdapterPosition(view) == receiverList.size + 1) {
                        outRect.bottom = ScaleUtils.scaleInt(12)
                    }
                }
            })
            adapter = object : RecyclerView.Adapter<ViewHolder>() {
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    // Runs on every bind, so the price-detail button is hidden whenever no
                    // receiver exists.
                    if (receiverList.isEmpty()) {
                        this@AddOrderActivity.findViewById<TextView>(R.id.UI_PriceDetail).visibility = View.INVISIBLE
                    } else {
                        this@AddOrderActivity.findViewById<TextView>(R.id.UI_PriceDetail).visibility = View.VISIBLE
                    }
                    when (holder.itemViewType) {
                        senderType -> {
                            val view = holder.view
                            view.findViewById<TextView>(R.id.UI_Address).text =
                                "${senderAddress?.address} ${senderAddress?.detail}"
                            view.findViewById<TextView>(R.id.UI_UserPhone).text =
                                "${senderAddress?.name} ${senderAddress?.phone}"
                            // Request code 1 opens the store-address picker, passing the current
                            // sender id. The result is handled in onActivityResult.
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startActivityForResult(
                                        Intent(
                                            this@AddOrderActivity,
                                            ChooseStoreAddressActivity::class.java
                                        ).apply {
                                            putExtra("senderAddressId", senderAddress?.id)
                                        }, 1, null
                                    )
                                }

                            })
                        }
                        footType -> {
                            val view = holder.view
                            // The add-receiver card is hidden once 10 receivers are listed.
                            if (receiverList.size >= 10) {
                                view.findViewById<CardView>(R.id.cardview_foot).visibility =
                                    View.GONE
                            } else {
                                view.findViewById<CardView>(R.id.cardview_foot).visibility =
                                    View.VISIBLE
                            }
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Without a sender, only a toast is shown. Its text depends on
                                    // whether addOrderState is Disable (choose a store address) or
                                    // another state (add a store address).
                                    if (senderAddress == null) {
                                        this@AddOrderActivity.toast(
                                            when (addOrderState) {
                                                Disable -> "请先选择店铺地址"
                                                else -> "请先添加店铺地址"
                                            }
                                        )
                                        return
                                    }
                                    // Request code 2 adds a receiver. The editor receives the
                                    // sender, goods types, initial weight and current state.
                                    startActivityForResult(
                                        Intent(
                                            this@AddOrderActivity,
                                            AddRecipientActivity::class.java
                                        ).apply {
                                            putExtra("senderAddress", senderAddress)
                                            putParcelableArrayListExtra(
                                                "goodsTypeList",
                                                goodsTypeList
                                            )
                                            putExtra("initWeight", initWeight)
                                            putExtra("addOrderState", addOrderState)
                                        }, 2, null
                                    )
                                }
                            })
                        }
                        defaultType -> {
                            val view = holder.view
                            view.findViewById<ImageView>(R.id.UI_DefaultPos)
                                .setImageDrawable(getDrawable(R.drawable.uikit_add_address_icon))
                            // In the Disable state, the placeholder asks the user to choose a
                            // store address; in every other state it asks the user to add one.
                            view.findViewById<TextView>(R.id.UI_DefaultDes).text = when (addOrderState) {
                                Disable -> "选择店铺地址"
                                else -> "添加店铺地址"
                            }
                            view.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Disable opens the store-address picker with code 1. Any
                                    // other state opens AddAddressActivity with smart recognition
                                    // under code 4, and that result reloads the whole page.
                                    when (addOrderState) {
                                        Disable -> {
                                            startActivityForResult(Intent(this@AddOrderActivity, ChooseStoreAddressActivity::class.java).apply {
                                                putExtra("senderAddressId", senderAddress?.id)
                                            }, 1, null)
                                        }
                                        else -> {
                                            startActivityForResult(Intent(this@AddOrderActivity, AddAddressActivity::class.java).apply {
                                                putExtra("enableSmartRecognizer", true)
                                            }, 4, null)
                                        }
                                    }
                                }
                            })
                        }
                        receiverType -> {
                            // Receiver rows start at position 1, so position p reads
                            // receiverList[p - 1].
                            val bean = receiverList[position - 1]
                            val view = holder.view
                            // A single receiver gets a fixed label instead of a number. Otherwise
                            // the label is the 1-based position, for example 1 and 2 for two
                            // receivers.
                            view.findViewById<TextView>(R.id.UI_Number).text =
                                if (receiverList.size == 1) "收" else position.toString()
                            view.findViewById<TextView>(R.id.UI_Address).text =
                                bean.address + " " + bean.number
                            view.findViewById<TextView>(R.id.UI_UserPhone).text =
                                bean.person + " " + bean.mobile
                            view.findViewById<TextView>(R.id.UI_Price).run {
                                // Formats payPrice, appends the unit, and passes the index of the
                                // decimal point with a scaled size of 15 to toSizeSpan.
                                text = (bean.payPrice.formatDecimal() + "元").let {
                                    it.toSizeSpan(ScaleUtils.scaleInt(15), it.indexOf("."))
                                }
                            }
                            // Tags are goods type with weight, then the delivery mode
                            // (distributeType 1 or any other value), then the coupon name only
                            // when one was assigned.
                            val tags =
                                arrayListOf(
                                    "${bean.goodsTypeName}/${bean.weight}KG",
                                    if (bean.distributeType == 1) "即时送" else "专人专送"
                                )
                            if (bean.couponName != null) {
                                tags.add(bean.couponName!!)
                            }
                            // Holders are recycled, so old tags are removed before adding new
                            // ones. Without this, tags would pile up on every bind.
                            view.findViewById<LinearLayout>(R.id.UI_Tag).removeAllViews()
                            tags.forEachIndexed { index, s ->
                                val textView = TextView(view.context).apply {
                                    setBackgroundResource(R.drawable.uikit_round_gray_bg)
                                    text = s
                                    textSize = 12f
                                    setPadding(
                                        ScaleUtils.scaleInt(10), ScaleUtils.scaleInt(3),
                                        ScaleUtils.scaleInt(10), ScaleUtils.scaleInt(3)
                                    )
                                    setTextColor(resColor(R.color.uikit_gray_3))
                                    layoutParams = LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    ).also {
                                        it.marginEnd = ScaleUtils.scaleInt(5)
                                    }
                                }
                                view.findViewById<LinearLayout>(R.id.UI_Tag).addView(textView, index)
                            }
                            view.findViewById<ImageView>(R.id.UI_Del)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        ConfirmDialog(this@AddOrderActivity).apply {
                                            setTitleText("删除提醒")
                                            setTips("确定删除此收件人？")
                                            setLeftButton(block = DismissConfirmDialog)
                                            setRightButton {
                                                // Removes the receiver and its price description at
                                                // the same index so the two lists stay aligned. The
                                                // total is then recomputed locally from the
                                                // remaining payPrice values.
                                                receiverList.removeAt(position - 1)
                                                priceListDesc.descList.removeAt(position - 1)
                                                updateTotalAmount()
                                                notifyDataSetChanged()
                                                dismiss()
                                            }
                                        }.show()
                                    }

                                })
                            view.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Releases this receiver's coupon before editing. A cancelled
                                    // edit that returns an index saves the coupon back in
                                    // onActivityResult.
                                    CouponRepository.instance.deleteCoupon(bean.couponId)
                                    // Request code 3 edits the receiver at index position - 1. The
                                    // editor must send back that index so the result replaces the
                                    // right entry.
                                    startActivityForResult(
                                        Intent(
                                            this@AddOrderActivity,
                                            AddRecipientActivity::class.java
                                        ).apply {
                                            putExtra("senderAddress", senderAddress)
                                            putExtra("orderCalcBean", bean)
                                            putExtra("initWeight", initWeight)
                                            putExtra("index", position - 1)
                                            putExtra("addOrderState", addOrderState)
                                            putParcelableArrayListExtra("goodsTypeList", goodsTypeList)
                                        }, 3, null
                                    )
                                }

                            })
                        }
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    // The placeholder row and the footer share one layout; onBindViewHolder fills
                    // each differently. Any other type gets the receiver layout.
                    return when (viewType) {
                        senderType -> {
                            ViewHolder(
                                LayoutInflater.from(parent.context).inflate(
                                    R.layout.uikit_add_order_list_address_sender,
                                    parent,
                                    false
                                )
                            )
                        }
                        defaultType, footType -> {
                            ViewHolder(
                                LayoutInflater.from(parent.context).inflate(
                                    R.layout.uikit_add_order_list_address_default,
                                    parent,
                                    false
                                )
                            )
                        }
                        else -> {
                            ViewHolder(
                                LayoutInflater.from(parent.context).inflate(
                                    R.layout.uikit_add_order_list_address_common,
                                    parent,
                                    false
                                )
                            )
                        }
                    }
                }

                // Always one header row and one footer row around the receivers. An empty list
                // still gives 2 rows.
                override fun getItemCount(): Int = receiverList.size + 2

                // Position 0 depends on whether senderAddress is set, so the adapter must be
                // notified whenever the sender changes.
                override fun getItemViewType(position: Int): Int {
                    return when (position) {
                        0 -> if (senderAddress != null) senderType else defaultType
                        receiverList.size + 1 -> footType
                        else -> receiverType
                    }
                }

            }
        }
        // Applies the state that loadData left before the content was shown.
        updateLayoutVisibility()
    }

    /**
     * A refresh repeats the full load, including clearing coupons.
     */
    override suspend fun refreshData() {
        loadData()
    }

    /**
     * When a sender is already set, as after picking a store address, the default-address step is
     * skipped. Otherwise the default address is fetched and used.
     */
    internal suspend fun loadPage() {
        if (senderAddress == null) {
            val defaultAddress = fetchDefaultAddress()
            // With no default address, the content is shown with only the placeholder row, and no
            // goods types or weight are fetched.
            if (defaultAddress == null) {
                showContentPage()
                return
            } else {
                // A default address in a region that fails getAreaEnable is not used. The state
                // becomes Disable so the rows offer a store-address picker, and a dialog offers to
                // edit the address under code 5.
                if (defaultAddress.adCode.isNotEmpty()) {
                    // 默认地址所在区域不可用时改为选择店铺地址，并提示修改默认地址
                    val verifyAreaResult =
                        ServerApi.getAreaEnable(defaultAddress.adCode, isShowLoading = false)
                    if (!verifyAreaResult.isSuccess) {
                        addOrderState = Disable
                        senderAddress = null
                        showContentPage()
                        showAddressUnavailableDialog(defaultAddress)
                        return
                    }
                }
                senderAddress = defaultAddress
            }
        }
        // Goods types and initial weight are fetched in parallel. Either a null goods list or a
        // weight of 0 shows the error page instead of pricing.
        val goodsTypeListAction = async { fetchGoodsTypes() }
        val initWeightAction = async { fetchInitWeight(senderAddress!!.adCode!!) }
        val goodsTypeList = goodsTypeListAction.await()
        if (goodsTypeList != null) {
            val initWeight = initWeightAction.await()
            if (initWeight == 0) showErrorPage() else {
                this.goodsTypeList = goodsTypeList
                this.initWeight = initWeightAction.await()
                showContentPage()
                refreshPrice()
            }
        } else {
            showErrorPage()
        }
    }

    /**
     * Returns null when the initial weight is 0 or there are no receivers. Otherwise it prices
     * every receiver in one server call and writes prices and coupons back into receiverList.
     */
    private suspend fun calculatePrice(): CalculateResultBean? {
        // Re-fetching the weight also updates addOrderState and notices through fetchInitWeight.
        val initWeight = fetchInitWeight(senderAddress!!.adCode!!)
        if (initWeight == 0) return null
        else this.initWeight = initWeight
        if (receiverList.isEmpty()) return null
        // Raises each weight to the minimum: with initWeight 5, a weight of 3 becomes 5 while 8
        // stays 8. couponId is reset to "0" so the server assigns coupons again.
        receiverList.forEach {
            if (initWeight > it.weight) {
                it.weight = initWeight
            }
            it.couponId = "0" //计算价格前清除优惠券清单
        }
        // The stored coupons and descriptions are cleared before the call, so a failed response
        // leaves both empty.
        CouponRepository.instance.clearCoupons()
        priceListDesc.descList.clear()
        val calculatePriceResponse = ServerApi.orderCalculate(
            senderAddress!!.latitude!!,
            senderAddress!!.longitude!!,
            senderAddress!!.adCode,
            receiverList,
            isLoading = true
        )
        val calculatePriceData = calculatePriceResponse.data
        if (calculatePriceResponse.isSuccess && calculatePriceData != null) {
            //生成订单描述列表
            for (item in calculatePriceData.price) {
                // The price list is read by index, so it must follow receiverList order and have
                // at least as many entries.
                priceListDesc.descList.add(PriceListDescBean.PriceDescListBean(item.desc))
            }
            //存储订单信息
            for ((index, item) in receiverList.withIndex()) {
                // Order and pay prices are copied onto receiverList by index. updateTotalAmount
                // later sums these payPrice values.
                item.orderPrice = calculatePriceData.price[index].orderPrice.price
                item.payPrice = calculatePriceData.price[index].payPrice.price
            }
            // The coupon list is index-aligned with receivers, and a null entry leaves that
            // receiver without a coupon.
            for ((index, item) in calculatePriceData.coupon.withIndex()) {
                if (item != null) {
                    receiverList[index].couponId = item.id
                    // ruleType 10, 20 and 30 each get a label built from money formatted by the
                    // default-locale NumberFormat, so 5.0 becomes "5". Any other ruleType gives a
                    // null name, and the tag is then not shown.
                    receiverList[index].couponName = when (item.ruleType) {
                        10 -> {
                            NumberFormat.getInstance().format(item.money) + "元满减券"
                        }
                        20 -> {
                            NumberFormat.getInstance().format(item.money) + "元立减券"
                        }
                        30 -> {
                            NumberFormat.getInstance().format(item.money) + "折折扣券"
                        }
                        else -> {
                            null
                        }
                    }
                }
            }
        }
        // The response data is returned even when isSuccess is false. refreshPrice treats any
        // non-null result as success.
        return calculatePriceResponse.data
    }

    /**
     * On success, the state is set to Enable, the receiver rows 1 to receiverList.size are
     * redrawn, and the server total is shown. On failure, the state is NetError, which replaces
     * any Offline value set during the call.
     */
    private suspend fun refreshPrice() {
        if (receiverList.isEmpty()) return
        val calculateResult = calculatePrice()
        if (calculateResult != null) {
            addOrderState = Enable
            findViewById<RecyclerView>(R.id.UI_Recycler)?.adapter?.notifyItemRangeChanged(
                1,
                receiverList.size
            )
            findViewById<TextView>(R.id.UI_Amount)?.text =
                calculateResult.priceTotal.formatDecimal()
        } else addOrderState = NetError

        updateLayoutVisibility()
    }

    /**
     * Requires at least one receiver, and the sender's coordinates, address, name, phone and
     * adCode must all be non-null, otherwise the call throws.
     */
    private fun submitOrder() {
        if (receiverList.isEmpty()) {
            toast("请先添加收件人")
            return
        }
        launch {
            val orderGenerateResponse = ServerApi.addOrder(
                senderAddress!!.latitude!!,
                senderAddress!!.longitude!!,
                senderAddress!!.detail ?: "",
                senderAddress!!.address!!,
                senderAddress!!.name!!,
                senderAddress!!.phone!!,
                senderAddress!!.adCode!!,
                "",
                receiverList,
                true
            )
            // On success, the shown amount is set from the response price, the order list is
            // notified through SendNewBundle for OrderManagerFragment, the payment screen is
            // opened, and this screen closes.
            if (orderGenerateResponse.isSuccess) {
                //订单生成成功
                addOrderState = Enable
                findViewById<TextView>(R.id.UI_Amount).text =
                    orderGenerateResponse.data?.info?.price.toString()
                // Runs on GlobalScope, so it is not tied to this activity, which finishes right
                // after.
                GlobalScope.launch {
                    SendNewBundle(OrderManagerFragment::class.java)(this)
                }
                // The response's orderList value is passed to the payment screen under the key
                // orderCode.
                Intent(this@AddOrderActivity,
                    OrderPayActivity::class.java).apply {
                    putExtra("orderCode", orderGenerateResponse.data?.info?.orderList)
                }.let {
                    startActivity(it)
                }
                finish()
            } else {
                //订单生成失败
                addOrderState = NetError
                // A failed submit switches the bottom area to the error layout.
                updateLayoutVisibility()
            }
        }
    }

    /**
     * Returns the default address only when the request succeeds. Any failure or missing info
     * gives null, which loadPage treats as having no default address.
     */
    private suspend fun fetchDefaultAddress(): AddressResultBean.Data? {
        val data: AddressResultBean.Data?
        ServerApi.getDefaultAddress(isLoading = false).let {
            data = if (it.isSuccess) it.data?.info else null
        }
        return data
    }

    /**
     * Returns null on failure, and loadPage or loadOrderAgain then shows the error page.
     */
    private suspend fun fetchGoodsTypes(): ArrayList<GoodsType.Item>? {
        val data: ArrayList<GoodsType.Item>?
        ServerApi.getGoodsTypes(isLoading = false).let {
            data = if (it.isSuccess) it.data?.items else null
        }
        return data
    }

    /**
     * Besides returning the weight, this sets addOrderState and notices from the same response, so
     * every caller also changes the screen state.
     */
    internal suspend fun fetchInitWeight(adCode: String): Int {
        ServerApi.getInitWeight(
            adCode,
            isLoading = false
        ).let {
            // The state is Enable only when business.disabled is explicitly false. A true value,
            // or missing data or business, gives Offline.
            addOrderState = (if (it.data?.business?.disabled ?: true) null else Enable) ?: Offline
            notices = it.data?.notice
            // A missing weight returns 0, which every caller treats as failure.
            return it.data?.weight ?: 0
        }
    }

    /**
     * Rebuilds a sender and one receiver from a previous order, then follows the same
     * fetch-and-price steps as loadPage. Any failed step shows the error page.
     */
    private suspend fun loadOrderAgain(orderCode: String) {
        val result = ServerApi.orderAgain(orderCode, false)
        if (result.isSuccess) {
            val data = result.data!!.info!!
            // The last argument replaces the last two characters of senderAdCode with "00", so
            // "110105" becomes "110100". senderAdCode must have at least two characters.
            senderAddress = AddressResultBean.Data(
                data.senderAdCode!!,
                data.senderAddress,
                null,
                false,
                null,
                data.senderNumber,
                "",
                data.senderLat,
                data.senderLng,
                data.senderPerson,
                data.senderMobile,
                null,
                null,
                0L,
                true,
                data.senderAdCode!!.substring(
                    0,
                    data.senderAdCode!!.length - 2
                ) + "00"
            )
            // The previous order becomes the single receiver, added once: a reload keeps the
            // receivers already on the screen. Prices start at 0.0 until refreshPrice fills them.
            val calculateBean = OrderCalcRequestBean(
                data.receiverAdcode!!,
                data.receiverLat,
                data.receiverLng,
                "",
                data.distributeType,
                data.goodsType.toString(),
                data.weight,
                data.receiverNumber!!,
                data.receiverAddress,
                data.receiverPerson,
                data.receiverMobile,
                data.orderNote,
                0.0,
                0.0,
                null,
                data.orderName,
            )
            if (receiverList.isEmpty()) receiverList.add(calculateBean)
            val goodsTypeListAction = async { fetchGoodsTypes() }
            // Here the initial weight is looked up with the receiver's adCode, not the sender's.
            val initWeightAction = async { fetchInitWeight(calculateBean.adCode) }
            val goodsTypeList = goodsTypeListAction.await()
            if (goodsTypeList != null) {
                val initWeight = initWeightAction.await()
                if (initWeight == 0) showErrorPage() else {
                    this.goodsTypeList = goodsTypeList
                    this.initWeight = initWeightAction.await()
                    showContentPage()
                    refreshPrice()
                }
            } else {
                showErrorPage()
            }
        } else {
            showErrorPage()
        }
    }

    /**
     * Only RESULT_OK applies the returned data. A cancel that carries an index restores the coupon
     * released before editing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    //选择店铺地址
                    val address = data?.getParcelableExtra<AddressResultBean.Data>("recipientAddress")
                    // The same address chosen again is ignored. A new one updates the stored city
                    // code, redraws row 0, and reruns loadPage, which keeps this sender and
                    // fetches everything again.
                    if (address != null && address.id != senderAddress?.id) {
                        senderAddress = address
                        UserRepository.instance.updateCityCode(address.cityCode)
                        findViewById<RecyclerView>(R.id.UI_Recycler)?.adapter?.notifyItemChanged(0)
                        launch {
                            loadPage()
                        }
                    }
                }
                // A new receiver is appended and the total is recomputed locally without a server
                // call. Its coupon is marked as used, and its price description is appended at the
                // matching index.
                2 -> {
                    //添加收件人
                    val bean = data?.getParcelableExtra<OrderCalcRequestBean>("orderCalcBean")
                    val detail = data?.getParcelableArrayListExtra<PriceDescBean>("priceDesc")
                    if (bean != null) {
                        receiverList.add(bean)
                        findViewById<RecyclerView>(R.id.UI_Recycler)?.adapter?.notifyDataSetChanged()
                        updateTotalAmount()
                        //保存优惠券状态
                        CouponRepository.instance.saveCoupon(bean.couponId)
                    }
                    if (detail != null) {
                        priceListDesc.descList.add(
                            PriceListDescBean.PriceDescListBean(detail)
                        )
                    }
                }
                3 -> {
                    //编辑收件人
                    val bean = data?.getParcelableExtra<OrderCalcRequestBean>("orderCalcBean")
                    val index = data?.getIntExtra("index", -1) ?: -1
                    // Ignores results without a bean or with an index outside receiverList. The
                    // coupon swap frees the old coupon id and stores the new one.
                    if (bean != null && index in receiverList.indices) {
                        //删除旧优惠券状态
                        CouponRepository.instance.deleteCoupon(receiverList[index].couponId)
                        //保存新优惠券状态
                        CouponRepository.instance.saveCoupon(bean.couponId)
                        //保存新订单
                        receiverList[index] = bean
                        // A description is replaced only when the editor returns one; otherwise
                        // the old description stays at that index.
                        data?.getParcelableArrayListExtra<PriceDescBean>("priceDesc")?.let {
                            priceListDesc.descList[index] = PriceListDescBean.PriceDescListBean(it)
                        }
                        findViewById<RecyclerView>(R.id.UI_Recycler)?.adapter?.notifyItemChanged(index + 1)
                        updateTotalAmount()
                    }
                }
                // Codes 4 and 5 follow address edits, so the whole page is reloaded and every row
                // is redrawn.
                4, 5 -> {
                    launch {
                        //重新加载数据
                        loadData()
                        findViewById<RecyclerView>(R.id.UI_Recycler)?.adapter?.notifyDataSetChanged()
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            // A missing index (-1) is outside the indices range, so nothing is restored.
            val index = data.getIntExtra("index", -1)
            if (index in receiverList.indices) {
                //保存旧优惠券状态
                CouponRepository.instance.saveCoupon(receiverList[index].couponId)
            }
        }
    }

    /**
     * Leaving with receivers entered asks for confirmation first. Confirming clears all stored
     * coupons before the normal back behaviour.
     */
    override fun onBackPressed() {
        if (receiverList.isEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmDialog(this).apply {
                setTitleText("确定取消发单？")
                setTips("取消发单将清除已填写信息")
                setLeftButton("取消发单") {
                    dismiss()
                    CouponRepository.instance.clearCoupons()
                    super@AddOrderActivity.onBackPressed()
                }
                setRightButton("继续发单") { dismiss() }
            }.show()
        }
    }

    /**
     * Compares the clicked view with views looked up by id, so each branch matches only that exact
     * view instance.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.UI_ActionBar_Back) -> {
                onBackPressed()
            }
            findViewById<TextView>(R.id.UI_Submit) -> {
                //提交订单
                submitOrder()
            }
            findViewById<TextView>(R.id.UI_PriceDetail) -> {
                if (receiverList.isEmpty()) return
                Intent(this, MultiPriceDetailActivity::class.java).apply {
                    // The amount is read from the on-screen text, so the detail screen shows
                    // whatever total was last displayed.
                    putExtra("totalPrice", findViewById<TextView>(R.id.UI_Amount).text.toString())
                    putExtra("sender", senderAddress)
                    putParcelableArrayListExtra("receiver", receiverList)
                    // Price descriptions are passed as a JSON string built with the shared Gson
                    // instance.
                    putExtra("priceDesc", GsonProvider.gson.toJson(priceListDesc))
                    putExtra("adCode", senderAddress?.adCode)
                }.let {
                    startActivity(it)
                }
            }
            // Retry reprices the current receivers, which re-fetches the weight and coupons.
            findViewById<TextView>(R.id.UI_Refresh) -> {
                launch {
                    refreshPrice()
                }
            }
            // the error page's retry
            else -> super.onClick(v)
        }
    }

    /**
     * Sums payPrice locally, so 12.5 and 8.0 show as 20.5 after formatDecimal. It is used after
     * local add, edit and delete, while refreshPrice shows the server's priceTotal instead.
     */
    private fun updateTotalAmount() {
        findViewById<TextView>(R.id.UI_Amount)?.let { textView ->
            textView.text = receiverList.fold(0.0) { acc, calculateBean ->
                acc + calculateBean.payPrice
            }.formatDecimal()
        }
    }

    /**
     * Code 5 opens the address editor for the given default address. Its result reloads the page
     * through loadData.
     */
    private fun showAddressUnavailableDialog(data: AddressResultBean.Data) {
        ConfirmDialog(this).apply {
            setTitleText("您的默认店铺地址无法下单")
            setTips("地址所属区域不可用，请前往个人中心修改默认地址")
            setRightButton("前往修改") {
                dismiss()
                startActivityForResult(Intent(this@AddOrderActivity, AddAddressActivity::class.java).apply {
                    putExtra("type", 1)
                    putExtra("editable", true)
                    putExtra("originAddress", data)
                }, 5, null)
            }
            setLeftButton("继续发单") { dismiss() }
        }.show()
    }

    /**
     * Exactly one of the price, error and offline layouts is visible. Enable and Disable both show
     * the price layout.
     */
    private fun updateLayoutVisibility() {
        when (addOrderState) {
            NetError -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout).visibility = View.GONE
            }
            Offline -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout).visibility = View.VISIBLE
            }
            else -> {
                findViewById<RelativeLayout>(R.id.UI_Price_Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.UI_Error_Layout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.UI_Offline_Layout).visibility = View.GONE
            }
        }
        // The marquee shows the notices when there are any. Otherwise it is reset and its layout
        // is hidden.
        if (!notices.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.UI_BannerBottom_Layout)
                .setVisibility(View.VISIBLE)
            findViewById<MarqueeView>(R.id.UI_BannerBottom).setText(notices!!)
        } else {
            findViewById<MarqueeView>(R.id.UI_BannerBottom).reset()
            findViewById<LinearLayout>(R.id.UI_BannerBottom_Layout).visibility = View.GONE
        }
    }
}
