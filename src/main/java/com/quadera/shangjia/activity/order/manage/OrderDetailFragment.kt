/*
 * Shows one delivery order in a fragment. initView reads the order from the arguments, fills
 * detailItems, sets the buttons and panels for the order's status, starts the payment countdown
 * and builds the detail list. handleBundleSuspend later swaps in a new order and redraws the same
 * parts. The status-bar buttons all go through onClick, which leads to cancelling, paying, calling
 * the rider, after-sales, rating, reordering or the progress dialog. Server calls run in
 * coroutines launched on the fragment and answer through price-detail and confirm dialogs, while
 * the class-name-keyed callbacks map is pinged with empty bundles on attach, on view teardown and
 * after a successful cancel.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.net.request.UrlProvider
import app.util.DurationUnit
import app.util.resColor
import app.util.formatDuration
import app.util.bundles
import app.util.callbacks
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.PriceExplainActivity
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.OrderProgressBean
import kotlinx.android.synthetic.main.fragment_order_detail.*
import kotlinx.android.synthetic.main.layout_time_line.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToLong
import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.toast
import app.util.toColorSpan
import app.util.toDecimalString
import app.util.toHtmlSpan
import app.status.ExtraStatusCodes
import app.net.request.ServerApi
import app.status.StatusCodes.cancelledCodes
import app.status.StatusCodes.finishedCodes
import com.quadera.lib.activity.StaticFragment
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.activity.order.add.OrderPayActivity
import com.quadera.shangjia.activity.user.UserCenterActivity
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.adapter.OrderPriceAdapter
import com.quadera.shangjia.bean.OrderDetailBean
import com.quadera.shangjia.bean.PriceDescBean
import kotlinx.android.synthetic.main.bottom_order_price_detail.view.*
import kotlinx.android.synthetic.main.item_order_detail_row.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Open class: notifyCallback and sendNewBundle look up this::class.java, so a subclass is keyed
 * under its own class name, not this one's.
 */
open class OrderDetailFragment : StaticFragment() {
    // Shows the seconds counted from `from` towards `to`, ticking every `interval` ms, then runs onFinish.
    private suspend fun CoroutineScope.countDown(from: Long,to: Long,interval: Long,onFinish: (suspend ()->Unit)?){
        val span=abs(from-to)
        if(span==0L)
            onFinish?.invoke()
        else{
            val start=System.currentTimeMillis()
            val end=span+start
            do{
                val curr=System.currentTimeMillis()
                val result=curr-start
                when{
                    from<to->UI_OrderCountDown.text=((from+result)/1000f).roundToLong().formatDuration("", ":", ifZero = true, unit = DurationUnit.Second)
                    from>to->UI_OrderCountDown.text=((from-result)/1000f).roundToLong().formatDuration("", ":", ifZero = true, unit = DurationUnit.Second)
                }
                val remaining=end-System.currentTimeMillis()
                // wait until the next whole interval, or a full interval when already aligned
                val mod=remaining%interval
                delay(if(mod!=0L) mod else interval)
            }while(remaining>0)
            onFinish?.invoke()
        }
    }


    /**
     * Has the (ConfirmDialog, TextView) shape of a button action but only dismisses the dialog;
     * the TextView argument is ignored.
     */
    object DismissDialogAction : (ConfirmDialog, TextView) -> Unit {
        override fun invoke(d: ConfirmDialog, tv: TextView) {
            d.dismiss()
        }
    }

    /**
     * Behaves exactly like DismissDialogAction: it only dismisses the dialog.
     */
    object ConfirmDismissAction : (ConfirmDialog, TextView) -> Unit {
        override fun invoke(d: ConfirmDialog, tv: TextView) {
            d.dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each attach pings the registered callback with an empty Bundle. With no callback under
        // this name, nothing happens and nothing is stored, unlike in sendNewBundle.
        notifyCallback(this::class.java)
    }

    private fun notifyCallback(clazz: Class<*>) {
        Bundle().also {
            callbacks[clazz.name]?.onBundle(it)
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()

        // Every view teardown sends an empty bundle for this class name, by the same rule that
        // cancelOrder uses after a successful cancel.
        sendNewBundle(this::class.java)

    }

    private fun sendNewBundle(clazz: Class<*>) {
        val bundle=Bundle()
        val name=clazz.name
        val callback=callbacks[name]

        // A registered callback gets the bundle at once. Otherwise the bundle is parked in bundles
        // only when the name is already a key in callbacks. A name absent from callbacks drops the
        // bundle.
        when{
            callback!=null ->callback.onBundle(bundle)
            // Only reached when `callbacks` maps the name to null.
            bundle!=bundles[name]&&(callbacks.containsKey(name))->bundles[name]=bundle


        }
    }
    /**
     * Timeline rows for the progress dialog; current is the index of the highlighted step, and -1
     * highlights none.
     */
    class OrderProgressAdapter(private val dialog: BottomDialog,
                               private val list: List<OrderProgressBean.Item>?,
                               private val current: Int
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // list!! cannot fail here: getItemCount returns 0 for a null list, so no row is ever
            // bound.
            val item = list!![position]
            val view = holder.view
            view.UI_TimeLineState.text = item.str
            // The time row is hidden when the time is null or blank, and shown again otherwise.
            view.UI_TimeLineTime.visibility = if (item.time.isNullOrBlank()) View.GONE else View.VISIBLE
            view.UI_TimeLineTime.text = item.time
            // The last row hides its connector line, so the timeline ends at the final dot.
            if (position == list.lastIndex) view.UI_TimeLine.visibility = View.GONE else view.UI_TimeLine.visibility = View.VISIBLE
            // With current = 1 over four rows, row 0 takes the else branch, row 1 the current
            // style, and rows 2 and 3 the orange-red ok style. With current = -1, every row takes
            // the else branch.
            when {
                current == position -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line_current)
                    view.UI_TimeLineState.setTextColor(view.resColor(R.color.fontColorMain))
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.orangeRed))
                    view.UI_TimeLineState.textSize = 16f
                }
                current != -1 && current < position -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line_ok)
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.orangeRed))
                    view.UI_TimeLineState.setTextColor(view.resColor(R.color.orangeRed))
                    view.UI_TimeLineState.textSize = 14f
                }
                // The other rows get the layout's size and grey back, as a reused row may carry
                // the current row's style.
                else -> {
                    view.UI_TimeLineDot.setImageResource(R.drawable.ic_time_line)
                    view.UI_TimeLine.setBackgroundColor(view.resColor(R.color.fontColorMain))
                    view.UI_TimeLineState.setTextColor(view.resColor(R.color.ui_coord_gray_dark))
                    view.UI_TimeLineState.textSize = 14f
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(dialog.layoutInflater.inflate(R.layout.layout_time_line, parent, false))

        override fun getItemCount() = list?.size ?: 0
    }

    /**
     * Dismisses the price dialog and opens the price explanation page. fragment.order is read at
     * click time, so an order swapped in by handleBundleSuspend is the one sent.
     */
    class PriceExplainClickListener(
        private val dialog: BottomDialog,
        private val fragment:OrderDetailFragment,
        list: List<*>?
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
            Intent(fragment.context, PriceExplainActivity::class.java).let {
                // Params carries adcode, the sender point, and a one-element list holding the
                // receiver point.
                it.putExtra(
                    "params", PriceExplainActivity.Params(fragment.order.adcode, PriceExplainActivity.Params.LatLng(
                    fragment. order.senderLat, fragment.order.senderLng),
                    arrayListOf(PriceExplainActivity.Params.LatLng(
                        fragment.order.receiverLat, fragment.order.receiverLng)))
                )
                it.putExtra("url", UrlProvider.priceNoticeUrl)
                fragment.startActivity(it)
            }
        }
    }


    /**
     * Only closes the given bottom dialog; ProgressDismissClickListener below does the same.
     */
    class DismissClickListener(private val dialog: BottomDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

    class ProgressDismissClickListener(private val dialog: BottomDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }


    /**
     * Key-value rows shown by the detail list adapter. fillDetailItems clears and refills this
     * list, so the adapter must be notified after each refill, as handleBundleSuspend does.
     */
    val detailItems = ArrayList<Pair<String, String>>()

    /**
     * Set in initView from the "order" argument or in handleBundleSuspend. Reading it before
     * either has set it throws UninitializedPropertyAccessException.
     */
    lateinit var order: OrderDetailBean.OrderDetail

    override fun getLayoutId(): Int = R.layout.fragment_order_detail

    override fun initView() {
        // Without an "order" argument, initView stops here, and no listeners, countdown or detail
        // list are set up.
        order = arguments?.getParcelable("order") ?: return
        // Filled before initDetailList creates the adapter, so the first layout already has the
        // rows.
        fillDetailItems()

        //选中不同状态展现不同按钮
        updateOrderState()

        // These views all share the fragment's onClick, which tells them apart by comparing the
        // clicked view.
        UI_OrderState.setOnClickListener(this)
        UI_OrderCancel.setOnClickListener(this)
        UI_OrderPayNow.setOnClickListener(this)
        UI_RiderCall.setOnClickListener(this)
        UI_OrderDoneAfterSales.setOnClickListener(this)
        UI_OrderDoneEvaluation.setOnClickListener(this)
        UI_OrderAgain.setOnClickListener(this)

        //开启倒计时
        val countdown = (order.payCountdown*1000).toLong()
        launch {
            // payCountdown is taken as seconds. For example, 125 becomes 125000 ms and shows
            // 02:05, then 02:04 each second; after 125 ticks the loop ends and 00:00 is shown. A
            // countdown of zero or less skips the loop and shows 00:00 at once.
            var remaining = countdown
            while (remaining > 0) {
                // Minutes are remaining/60000 and seconds are remaining/1000 mod 60. Minutes do
                // not wrap into hours, so 3600000 ms shows 60:00.
                UI_OrderCountDown.text = String.format("%02d:%02d", remaining / 60000, remaining / 1000 % 60)
                delay(1000L)
                remaining -= 1000L
            }
            UI_OrderCountDown.text = "00:00"
        }

        //初始化详情列表
        initDetailList()
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)

        // The order is replaced before the views and rows are rebuilt from it. The adapter is
        // null-checked because initView may have returned early.
        order = bundle.getParcelable("order") ?: return
        updateOrderState()
        fillDetailItems()
        UI_BottomSheet_RecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun initDetailList() {
        UI_BottomSheet_RecyclerView.layoutManager = LinearLayoutManager(context)
        UI_BottomSheet_RecyclerView.addItemDecoration(DividerItemDecoration())
        // Rows are bound straight from detailItems. The when below matches row keys by their exact
        // text, so those strings must stay equal to the keys written in fillDetailItems.
        UI_BottomSheet_RecyclerView.adapter = object: RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return ViewHolder(layoutInflater.inflate(R.layout.item_order_detail_row, parent, false))
            }

            override fun getItemCount(): Int {
                return detailItems.size
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = detailItems[position]

                holder.containerView.UI_Key.text = item.first
                holder.containerView.UI_Value.text = item.second

                // Each bind sets the side button's visibility, text and listener anew, because a
                // recycled row may still carry another key's button.
                when (item.first) {
                    "订单总价" -> {
                        holder.containerView.UI_CopyOrderCode.run {
                            visibility = View.VISIBLE
                            text = "价格明细"
                            setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // The request runs in a coroutine; the dialog appears only if
                                    // the call succeeds with items.
                                    loadPriceDetail()
                                }
                            })
                        }
                    }
                    "订单编号" -> {
                        holder.containerView.UI_CopyOrderCode.run {
                            visibility = View.VISIBLE
                            text = "复制"
                            setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
                                    val clipboard = this@OrderDetailFragment.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                                    // order is read when the button is clicked, so the copied code
                                    // belongs to the current order.
                                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", order.orderCode))
                                    this@OrderDetailFragment.toast("复制成功")
                                }
                            })
                        }
                    }
                    else -> {
                        holder.containerView.UI_CopyOrderCode.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun showRiderInfo() {
        // The panel is shown even when there is no helper; the name then keeps whatever text it
        // last held.
        UI_RiderInfo.visibility = View.VISIBLE

        order.helper?.apply {
            UI_RiderName.text = name
        }
    }

    private fun fillDetailItems() {
        // Only sources 41, 42 and 43 have a platform name. Any other source gives an empty name,
        // which leaves out both source rows further down.
        val platformName = when (order.orderSource) {
            41 -> "帮啦优品"
            42 -> "麦芽田"
            43 -> "饿了么"
            else -> ""
        }

        with(detailItems) {
            clear()
            // The order of these adds is the order in which the rows are displayed.
            add("下单时间" to order.createDate)
            add("配送距离" to formatDistance(order.distance))
            add("物品" to "${order.orderName}/${order.weight}")
            add("订单编号" to order.orderCode)
            add("备注" to order.orderNote)
            add("支付方式" to order.paySource)
            // This key and 订单编号 are matched verbatim in initDetailList's binder, which adds the
            // price-detail and copy buttons.
            add("订单总价" to "${order.price}元")
            if (platformName.isNotEmpty()) {
                add("订单来源" to platformName)
                // The third-party number row needs a named platform as well as a non-null
                // extra_code.
                if (order.extra_code != null) {
                    add("第三方编号" to order.extra_code!!)
                }
            }
            // The price-difference row needs both premiumId > 0 and a non-null premium; payStatus
            // picks the paid or unpaid suffix.
            if (order.premiumId > 0) {
                order.premium?.run {
                    add("订单差价" to "${price}元（${if(payStatus) "已支付" else "未支付"}）")
                }
            }
        }
    }

    private fun updateOrderState() {
        // Set first, so statuses outside the branches below still show their name; status 10 then
        // replaces it with a spanned version.
        UI_OrderState.text = order.orderStatusName
        // The literal statuses are matched before cancelledCodes and finishedCodes. A code in both
        // places takes the literal branch.
        when (order.orderStatus) {
            // Only this branch shows the countdown and the pay button.
            10 -> {
                // Appends the price and greys everything from index 3 to the end. For a
                // four-character name, its last character and the price are grey.
                UI_OrderState.text = "${order.orderStatusName}${order.price}元".let {
                    it.toColorSpan(
                        UI_OrderState.resColor(R.color.ui_coord_gray_dark), 3, it.length)
                }

                //显示倒计时
                UI_OrderCountDown.visibility = View.VISIBLE

                //隐藏骑手信息
                UI_RiderInfo.visibility = View.GONE

                //显示取消订单按钮
                UI_OrderCancel.visibility = View.VISIBLE
                //显示立即付款按钮
                UI_OrderPayNow.visibility = View.VISIBLE

                //隐藏评价订单按钮
                UI_OrderDoneEvaluation.visibility = View.GONE
                //隐藏再来一单按钮
                UI_OrderAgain.visibility = View.GONE

                //隐藏申请售后按钮
                UI_OrderDoneAfterSales.visibility = View.GONE
            }

            // Cancel stays available, but the rider panel and the countdown are hidden.
            2 -> {
                //隐藏骑手信息
                UI_RiderInfo.visibility = View.GONE
                //隐藏倒计时信息
                UI_OrderCountDown.visibility = View.GONE

                //显示取消订单按钮
                UI_OrderCancel.visibility = View.VISIBLE
                //隐藏立即付款按钮
                UI_OrderPayNow.visibility = View.GONE

                //隐藏评价订单按钮
                UI_OrderDoneEvaluation.visibility = View.GONE
                //隐藏再来一单按钮
                UI_OrderAgain.visibility = View.GONE

                //隐藏申请售后按钮
                UI_OrderDoneAfterSales.visibility = View.GONE
            }


            // Leaves the rider panel to showRiderInfo and does not touch the countdown's
            // visibility.
            3 -> {
                //显示取消订单按钮
                UI_OrderCancel.visibility = View.VISIBLE
                //隐藏立即付款按钮
                UI_OrderPayNow.visibility = View.GONE
                //隐藏评价按钮
                UI_OrderDoneEvaluation.visibility = View.GONE
                //隐藏再来一单按钮
                UI_OrderAgain.visibility = View.GONE
                //隐藏申请售后按钮
                UI_OrderDoneAfterSales.visibility = View.GONE

                //展示骑手信息
                showRiderInfo()

            }

            // Hides the whole operation bar as well as each button inside it.
            11, 4 -> {
                //隐藏操作栏
                UI_OrderOperation.visibility = View.GONE
                UI_OrderCancel.visibility = View.GONE
                UI_OrderPayNow.visibility = View.GONE
                UI_OrderDoneEvaluation.visibility = View.GONE
                UI_OrderAgain.visibility = View.GONE
                UI_OrderDoneAfterSales.visibility = View.GONE

                //展示骑手信息
                showRiderInfo()
            }


            in cancelledCodes -> {
                // Reordering is offered unless orderSource is listed in ExtraStatusCodes.codes;
                // the finished branch applies the same rule.
                var orderAgainVisible = true
                order.orderSource.run {
                    if (ExtraStatusCodes.codes.contains(order.orderSource)) {
                        orderAgainVisible = false
                    }
                }

                if (!orderAgainVisible) {
                    UI_OrderAgain.visibility = View.GONE
                } else {
                    UI_OrderAgain.visibility = View.VISIBLE
                }

                //隐藏骑手信息
                UI_RiderInfo.visibility = View.GONE

                //显示取消缘由
                UI_OrderReason.visibility = View.VISIBLE
                // With no cancel info, the reason view is shown but keeps its previous text. With
                // cancel present but descript null, the text becomes empty.
                order.cancel?.run {
                    UI_OrderReason.text = descript?.toHtmlSpan()
                }
            }

            in finishedCodes -> {
                var orderAgainVisible = true
                order.orderSource.run {
                    if (ExtraStatusCodes.codes.contains(order.orderSource)) {
                        orderAgainVisible = false
                    }
                }

                if (!orderAgainVisible) {
                    UI_OrderAgain.visibility = View.GONE
                } else {
                    UI_OrderAgain.visibility = View.VISIBLE
                }


                UI_OrderReason.visibility = View.VISIBLE
                UI_OrderReason.text = order.finishDescript

                //设置售后按钮名称(查看|申请)
                UI_OrderDoneAfterSales.text = if (order.afterId != 0) {
                    "查看售后"
                } else {
                    "申请售后"
                }

                //是否隐藏售后按钮
                var hideAfterSales = true

                // For example, afterId 5 shows the button whatever isCanService is, while afterId
                // 0 shows it only when isCanService is true.
                if (order.afterId == 0
                    && !order.isCanService) {
                    //隐藏
                    hideAfterSales = true
                } else {
                    //展示
                    hideAfterSales = false
                }
                UI_OrderDoneAfterSales.visibility = if (hideAfterSales) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                //设置评价按钮名称(查看|评价)
                UI_OrderDoneEvaluation.text = if (order.commentId != 0) {
                    "查看评价"
                } else {
                    "评价订单"
                }

                //是否隐藏评价按钮
                var hideEvaluation = true

                // The button is hidden only when there is no comment and commenting is not
                // allowed.
                if (order.commentId == 0
                    && !order.isCanComment) {
                    //隐藏
                    hideEvaluation = true
                } else {
                    //展示
                    hideEvaluation = false
                }

                UI_OrderDoneEvaluation.visibility = if (hideEvaluation) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                //展示骑手信息
                showRiderInfo()
            }
        }

        // These lines run for every status. Address and house number are joined with no separator,
        // and person and mobile with one space.
        UI_SenderAddress.text = "${order.senderAddress}${order.senderNumber}"
        UI_SenderInfo.text = "${order.senderPerson} ${order.senderMobile}"
        UI_ReceiverAddress.text = "${order.receiverAddress}${order.receiverNumber}"
        UI_ReceiverInfo.text = "${order.receiverPerson} ${order.receiverMobile}"

    }

    private fun callRider() {
        // Nothing happens when no helper is assigned.
        order.helper ?: return

        ConfirmDialog(getOrderActivity()).apply {
            setTitleText("联系帮手")
            // The helper's phone number is embedded in a red font tag inside the message.
            setContent(
                "确定要拨打帮手电话<font color=\"#FF3839\">${order.helper!!.phone}</font>吗？"
            )
            setLeftButton("取消") {
                dismiss()
            }
            setRightButton("呼叫") {
                dismiss()

                // The dial action only opens the dialer with the number filled in; the user still
                // places the call.
                Intent("android.intent.action.DIAL").apply {
                    data = Uri.parse("tel:${order.helper!!.phone}")
                    startActivity(this)
                }
            }
        }.show()
    }

    private fun openAfterSales() {
        if (order.afterId != 0) {
            Intent(context, ReviewAfterSalesActivity::class.java)
                .apply {
                    putExtra("orderCode", order.orderCode)
                    startActivity(this)
                }
        } else {
            Intent(context, ApplyAfterSalesActivity::class.java)
                .apply {
                    putExtra("orderCode", order.orderCode)
                    startActivity(this)
                }
        }
    }

    private fun showOrderProgress() {
        launch {
            showProgressDialog()
        }
    }

    private fun cancelOrder(reason: String) {
        launch {
            // reason is "0" from the cancel button and "1" after the user confirms in
            // showCancelConfirmDialog.
            val result = ServerApi.orderCancel(order.orderCode, reason, true)
            when (result.errorCode) {
                // On success, empty bundles go to the callbacks keyed by UserCenterActivity and
                // OrderDetailActivity. They are launched in GlobalScope, so they are not tied to
                // this fragment's scope. Error codes other than 20011 are ignored.
                0 -> {
                    GlobalScope.launch {
                        sendNewBundle(UserCenterActivity::class.java)
                    }
                    GlobalScope.launch {
                        sendNewBundle(OrderDetailActivity::class.java)
                    }
                }

                // Shows the server's message and lets the user confirm a second attempt.
                20011 -> {
                    showCancelConfirmDialog(result.message!!)
                }
            }
        }
    }

    private fun showCancelConfirmDialog(errorStr: String) {
        ConfirmDialog(getOrderActivity()).apply {
            setTitleText("取消订单提示")
            setContent(errorStr)
            setLeftButton("确定取消") {
                dismiss()

                // Retries with reason "1"; another 20011 answer opens this dialog again.
                cancelOrder("1")
            }
            setRightButton("暂不取消") {
                dismiss()
            }
        }.show()
    }

    private fun loadPriceDetail() {
        launch {
            ServerApi.getOrderPriceInfo(
                order.orderCode, false
            ).apply {
                // Opens the dialog only when the call succeeds with a non-empty item list.
                if (isSuccess && data?.items!!.isNotEmpty()) {
                    showPriceDetailDialog(data!!.items)
                }
            }
        }
    }

    private fun showPriceDetailDialog(items: List<PriceDescBean>?) {
        // A null or empty list opens nothing.
        items ?: return
        if (items.isEmpty()) return

        BottomDialog(getOrderActivity()).apply {
            val inflate = View.inflate(context, R.layout.bottom_order_price_detail, null)

            setContentView(inflate)

            with(inflate) {
                UI_OrderPriceDetailRv.layoutManager = LinearLayoutManager(getOrderActivity())
                UI_OrderPriceDetailRv.adapter = OrderPriceAdapter(items)

                // this@apply is the BottomDialog, since inside with(inflate) a plain this is the
                // inflated view.
                UI_Sure.setOnClickListener { this@apply.dismiss() }

                // The link opens the price explanation page (价格说明).
                UI_OrderPriceDetail.run {
                    visibility = View.VISIBLE
                    // The listener receives the dialog so that it can close it before opening the
                    // explanation page.
                    setOnClickListener(PriceExplainClickListener(this@apply, this@OrderDetailFragment, items))
                }
            }

            show()
        }
    }

    /**
     * The host must be OrderDetailActivity; any other host, or none after detaching, makes this
     * cast throw.
     */
    private fun getOrderActivity(): OrderDetailActivity = activity as OrderDetailActivity

    override fun onClick(v: View?) {
        // super runs first; the when then compares v with each view, and a view that is not listed
        // does nothing here.
        super.onClick(v)

        when (v) {
            // Tapping the status text opens the progress dialog.
            UI_OrderState -> showOrderProgress()
            UI_OrderCancel -> cancelOrder("0")
            UI_RiderCall -> callRider()
            UI_OrderDoneAfterSales -> openAfterSales()
            UI_OrderDoneEvaluation -> {
                if (order.commentId == 0) {//评价
                    Intent(context, OrderScoreActivity::class.java)
                        .apply {
                            putExtra("orderCode", order.orderCode)
                            putExtra("riderName", order.helper?.name)
                            startActivity(this)
                        }
                } else {//查看评价
                    Intent(context, ReviewOrderScoreActivity::class.java)
                        .apply {
                            putExtra("comment_id", order.commentId)
                            putExtra("riderName", order.helper?.name)
                            startActivity(this)
                        }
                }
            }
            UI_OrderAgain -> {
                Intent(context, AddOrderActivity::class.java)
                    .apply {
                        // Passes the repeat-order flag together with the current order's code.
                        putExtra("orderAgain", true)
                        putExtra("orderCode", order.orderCode)
                        startActivity(this)
                    }
            }
            UI_OrderPayNow -> {
                Intent(context, OrderPayActivity::class.java)
                    .run {
                        // The order code is sent as a one-element array, not as a plain string.
                        putExtra("orderCode", arrayOf(order.orderCode))
                        startActivity(this)
                    }
            }
        }
    }

}

/** Metres as shown in the detail rows: "850m" below a kilometre, "2.3km" from there on. */
private fun formatDistance(distance: Float): String =
    if (distance < 1000) "${distance.roundToLong()}m" else "${(distance / 1000.0).toDecimalString(1)}km"
