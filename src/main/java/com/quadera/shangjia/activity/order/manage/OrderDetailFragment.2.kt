package com.quadera.shangjia.activity.order.manage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.common.base.util.formatDistance
import app.common.base.util.resolveColor
import app.common.base.util.showToastFromFragment
import app.common.base.util.toColorSpan
import app.common.base.util.toHtmlSpan
import app.status.ExtraStatusCodes
import app.net.request.ServerApi
import app.common.shop.status.firstCodes
import app.common.shop.status.secondCodes
import com.quadera.lib.activity.StaticFragment
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.activity.order.add.OrderPayActivity
import com.quadera.shangjia.activity.user.UserCenterActivity
import com.quadera.shangjia.adapter.DividerItemDecoration
import com.quadera.shangjia.adapter.OrderPriceAdapter
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.OrderDetailBean
import com.quadera.shangjia.bean.PriceDescBean
import kotlinx.android.synthetic.main.bottom_order_price_detail.view.*
import kotlinx.android.synthetic.main.fragment_order_detail.*
import kotlinx.android.synthetic.main.item_order_detail_row.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OrderDetailFragment : StaticFragment() {

    /**
     * Backing list for the detail adapter. Each label is also the key that decides which row gets
     * an action button.
     */
    val detailItems = ArrayList<Pair<String, String>>()

    lateinit var order: OrderDetailBean.OrderDetail

    override fun getLayoutId(): Int = R.layout.fragment_order_detail

    override fun initFromArguments() {
        // Without an "order" argument this returns before any listener, countdown or list is set
        // up, so later refreshes must cope with a missing adapter.
        order = arguments?.getParcelable("order") ?: return
        fillDetailItems()

        //选中不同状态展现不同按钮
        updateOrderState()

        UI_OrderState.setOnClickListener(this)
        UI_OrderCancel.setOnClickListener(this)
        UI_OrderPayNow.setOnClickListener(this)
        UI_RiderCall.setOnClickListener(this)
        UI_OrderDoneAfterSales.setOnClickListener(this)
        UI_OrderDoneEvaluation.setOnClickListener(this)
        UI_OrderAgain.setOnClickListener(this)

        //开启倒计时
        val countdown = (order.payCountdown*1000).toLong()
        // The countdown runs for every status but is only visible in status 10. A refresh through
        // handleBundleSuspend does not restart it.
        launch {
            var remaining = countdown
            while (remaining > 0) {
                // Minutes are not capped, so 3600 seconds shows "60:00".
                UI_OrderCountDown.text = String.format("%02d:%02d", remaining / 60000, remaining / 1000 % 60)
                delay(1000L)
                remaining -= 1000L
            }
            // A zero or negative countdown skips the loop and shows "00:00" at once.
            UI_OrderCountDown.text = "00:00"
        }

        //初始化详情列表
        initDetailList()
    }

    override suspend fun handleBundleSuspend(bundle: Bundle) {
        super.handleBundleSuspend(bundle)

        // The order is replaced before the views and rows are rebuilt from it. The adapter is
        // null-checked because initFromArguments may have returned early.
        order = bundle.getParcelable("order") ?: return
        updateOrderState()
        fillDetailItems()
        UI_BottomSheet_RecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun initDetailList() {
        UI_BottomSheet_RecyclerView.layoutManager = LinearLayoutManager(context)
        UI_BottomSheet_RecyclerView.addItemDecoration(DividerItemDecoration())
        // The adapter reads detailItems directly, so any change to the list needs a
        // notifyDataSetChanged.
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

                // These labels must match the texts added in fillDetailItems exactly, or the row
                // loses its button.
                when (item.first) {
                    "订单总价" -> {
                        holder.containerView.UI_CopyOrderCode.run {
                            visibility = View.VISIBLE
                            text = "价格明细"
                            setOnClickListener(object:View.OnClickListener{
                                override fun onClick(v: View?) {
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

                                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", order.orderCode))
                                    showToastFromFragment(this@OrderDetailFragment, "复制成功")
                                }
                            })
                        }
                    }
                    else -> {
                        // Rows are recycled, so a row that showed a button for another label must
                        // hide it again.
                        holder.containerView.UI_CopyOrderCode.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun showRiderInfo() {
        UI_RiderInfo.visibility = View.VISIBLE

        order.helper?.apply {
            UI_RiderName.text = name
        }
    }

    private fun fillDetailItems() {
        // Only sources 41, 42 and 43 have a name. Any other source adds neither the source row nor
        // the third-party code row.
        val platformName = when (order.orderSource) {
            41 -> "帮啦优品"
            42 -> "麦芽田"
            43 -> "饿了么"
            else -> ""
        }

        // The list is cleared first, so a refresh replaces the rows instead of appending to them.
        with(detailItems) {
            clear()
            add("下单时间" to order.createDate)
            add("配送距离" to formatDistance(order.distance))
            add("物品" to "${order.orderName}/${order.weight}")
            add("订单编号" to order.orderCode)
            add("备注" to order.orderNote)
            add("支付方式" to order.paySource)
            add("订单总价" to "${order.price}元")
            if (platformName.isNotEmpty()) {
                add("订单来源" to platformName)
                if (order.extra_code != null) {
                    add("第三方编号" to order.extra_code!!)
                }
            }
            // The price-difference row needs both a positive premiumId and a premium object.
            if (order.premiumId > 0) {
                order.premium?.run {
                    add("订单差价" to "${price}元（${if(payStatus) "已支付" else "未支付"}）")
                }
            }
        }
    }

    /**
     * Each branch sets only the views it names. Views a branch leaves out keep whatever visibility
     * the layout or an earlier call gave them.
     */
    private fun updateOrderState() {
        UI_OrderState.text = order.orderStatusName
        // The literal statuses are matched before firstCodes and secondCodes. A code in both
        // places takes the literal branch.
        when (order.orderStatus) {
            10 -> {
                UI_OrderState.text = "${order.orderStatusName}${order.price}元".let {
                    // Colouring starts at character 3, so the status name is assumed to be three
                    // characters long. With such a name and price 12.5, only "12.5元" is coloured.
                    toColorSpan(it,
                        UI_OrderState.resolveColor(R.color.ui_coord_gray_dark), 3, it.length)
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

            // No other branch sets UI_OrderOperation visible again.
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


            in firstCodes -> {
                // "Order again" is hidden when the order source is one of ExtraStatusCodes.codes.
                var alsoOnce = true
                order.orderSource.run {
                    if (ExtraStatusCodes.codes.contains(order.orderSource)) {
                        alsoOnce = false
                    }
                }

                if (!alsoOnce) {
                    UI_OrderAgain.visibility = View.GONE
                } else {
                    UI_OrderAgain.visibility = View.VISIBLE
                }

                //隐藏骑手信息
                UI_RiderInfo.visibility = View.GONE

                //显示取消缘由
                UI_OrderReason.visibility = View.VISIBLE
                // The cancel reason is rendered as HTML. With no cancel object, the reason view
                // keeps its previous text.
                order.cancel?.run {
                    UI_OrderReason.text = descript?.toHtmlSpan()
                }
            }

            in secondCodes -> {
                var alsoOnce = true
                order.orderSource.run {
                    if (ExtraStatusCodes.codes.contains(order.orderSource)) {
                        alsoOnce = false
                    }
                }

                if (!alsoOnce) {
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

                // After-sales is shown if a record already exists (afterId != 0) or the order
                // still allows service. Otherwise it is hidden.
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

                // Same rule as after-sales: the button shows if a comment exists or commenting is
                // still allowed.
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

        UI_SenderAddress.text = "${order.senderAddress}${order.senderNumber}"
        UI_SenderInfo.text = "${order.senderPerson} ${order.senderMobile}"
        UI_ReceiverAddress.text = "${order.receiverAddress}${order.receiverNumber}"
        UI_ReceiverInfo.text = "${order.receiverPerson} ${order.receiverMobile}"

    }

    private fun callRider() {
        // With no helper attached, nothing happens and no dialog is shown.
        order.helper ?: return

        ConfirmDialog(getOrderActivity()).apply {
            setTitleText("联系帮手")
            setContent(
                "确定要拨打帮手电话<font color=\"#FF3839\">${order.helper!!.phone}</font>吗？"
            )
            setLeftButton("取消") {
                dismiss()
            }
            setRightButton("呼叫") {
                dismiss()

                // The DIAL action only opens the dialer with the number filled in. The user still
                // has to place the call.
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
            val radio = RadioFragment()
            radio.show(getOrderActivity().supportFragmentManager, "order_progress")
            radio.setFragment(
                ProgressDialogFragment::class.java,
                bundleOf("orderCode" to order.orderCode)
            ) {
                radioFragment: RadioFragment, count: Int ->

                radioFragment.dismiss()
            }
        }
    }

    /**
     * The cancel button sends "0". On error 20011, the server message is shown for confirmation,
     * and confirming resends with "1". Any other error code is ignored without feedback.
     */
    private fun cancelOrder(reason: String) {
        launch {
            val result = ServerApi.orderCancel(order.orderCode, reason, true)
            when (result.errorCode) {
                0 -> {
                    // The notifications run in GlobalScope, so they are not tied to this
                    // fragment's lifetime.
                    GlobalScope.launch {
                        ChangedStateNotifier.post(UserCenterActivity::class.java)
                    }
                    GlobalScope.launch {
                        ChangedStateNotifier.post(OrderDetailActivity::class.java)
                    }
                }

                20011 -> {
                    // Assumes the server always includes a message with code 20011.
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
                // The dialog opens only on success with at least one price item.
                if (isSuccess && data?.items!!.isNotEmpty()) {
                    showPriceDetailDialog(data!!.items)
                }
            }
        }
    }

    /**
     * A null or empty list shows nothing.
     */
    private fun showPriceDetailDialog(items: List<PriceDescBean>?) {
        items ?: return
        if (items.isEmpty()) return

        BottomDialog(getOrderActivity()).apply {
            val inflate = View.inflate(context, R.layout.bottom_order_price_detail, null)

            setContentView(inflate)

            with(inflate) {
                UI_OrderPriceDetailRv.layoutManager = LinearLayoutManager(getOrderActivity())
                UI_OrderPriceDetailRv.adapter = OrderPriceAdapter(items)

                UI_Sure.setOnClickListener { this@apply.dismiss() }

                UI_OrderPriceDetail.run {
                    visibility = View.GONE
                    setOnClickListener { this@apply.dismiss() }
                }
            }

            show()
        }
    }

    /**
     * Throws if this fragment is hosted by any activity other than OrderDetailActivity.
     */
    private fun getOrderActivity(): OrderDetailActivity = activity as OrderDetailActivity

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            UI_OrderState -> showOrderProgress()
            UI_OrderCancel -> cancelOrder("0")
            UI_RiderCall -> callRider()
            UI_OrderDoneAfterSales -> openAfterSales()
            UI_OrderDoneEvaluation -> {
                // A commentId of 0 means no comment exists yet, so the scoring screen opens.
                // Otherwise the existing comment is shown by its id.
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
                        putExtra("orderAgain", true)
                        putExtra("orderCode", order.orderCode)
                        startActivity(this)
                    }
            }
            UI_OrderPayNow -> {
                Intent(context, OrderPayActivity::class.java)
                    .run {
                        // OrderPayActivity receives the order code as a String array, even for a
                        // single order.
                        putExtra("orderCode", arrayOf(order.orderCode))
                        startActivity(this)
                    }
            }
        }
    }

}
