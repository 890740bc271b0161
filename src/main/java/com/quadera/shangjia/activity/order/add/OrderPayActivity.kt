/*
 * Drives payment for one or more orders: loadData fetches the payment summary for the order codes
 * passed in the intent, then loadBalance fetches the wallet balance and reveals the content page.
 * onContentReady shows the total, starts a payment countdown that ends in a timeout dialog, and
 * builds the payment-method list, which records the chosen method in paySource. The pay button
 * routes by paySource, either to a wallet flow (direct, password entry, or set password first) or
 * to a third-party payment. Every success path ends in openResultPage. payInit and paySource are
 * lateinit, so their readers rely on the loads having succeeded first.
 */
package com.quadera.shangjia.activity.order.add

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.order.manage.OrderDetailActivity
import com.quadera.shangjia.activity.order.manage.OrderManagerFragment
import com.quadera.shangjia.activity.user.UserCenterActivity
import com.quadera.shangjia.activity.user.thirdorder.ThirdOrderActivity
import com.quadera.shangjia.adapter.OrderPriceAdapter
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.PayInitBean
import com.quadera.shangjia.bean.PayTypeBean
import com.quadera.shangjia.bean.PriceDescBean
import com.quadera.shangjia.bean.ThirdPayBean
import app.lifecycle.BottomDialog
import app.pay.RequestCallback
import app.pay.ThirdPayHelper
import app.util.DurationUnit
import app.util.ScaleUtils
import app.util.formatDecimal
import app.util.formatDuration
import app.util.bundles
import app.util.callbacks
import app.util.printError
import app.util.resColor
import app.util.toast
import app.util.toSizeSpan
import app.lifecycle.BottomDialog as PasswordDialog
import app.net.request.ServerApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToLong

class OrderPayActivity : DynamicActivity() {
    override fun getMainLayoutRes() = R.layout.order_pay_up

    /**
     * The !! makes a missing "orderCode" string-array extra throw a NullPointerException on first
     * access.
     */
    private val orderCodes by lazy {
        intent.getStringArrayExtra("orderCode")!!
    }

    /**
     * Orders whose orderSource is one of these values show the price-detail link in
     * onContentReady.
     */
    private val thirdOrderSources = arrayOf(41, 42, 43)

    /**
     * Assigned only when loadData gets a non-null info; onContentReady and the click handlers read
     * it.
     */
    private lateinit var payInit: PayInitBean.Info
    private var balance = 0.0
    /**
     * Set false when the balance request fails; the wallet row then shows no balance and cannot be
     * selected.
     */
    private var balanceLoaded = true

    /**
     * Set to "21" (wallet) by loadBalance, changed by tapping a payment row, and read by onClick
     * and startThirdPay.
     */
    private lateinit var paySource: String

    override fun getActionBarTitle() = "订单支付"

    /**
     * The return inside the inline let leaves loadData, so showErrorPage runs only on a failed
     * request or a null data or info.
     */
    override suspend fun loadData() {
        val bean = ServerApi.payInit(orderCodes, false)
        if (bean.isSuccess) {
            bean.data?.info?.let {
                payInit = it
                loadBalance()
                return
            }
        }
        showErrorPage()
    }

    @SuppressLint("SetTextI18n")
    override fun onContentReady() {
        findViewById<TextView>(R.id.UI_OrderPrice).text = "￥${payInit.totalPrice.formatDecimal()}".toSizeSpan(
            ScaleUtils.scaleInt(23),
            1
        )
        // Only this branch changes the link's visibility; for other sources it keeps the layout's
        // setting.
        if (thirdOrderSources.contains(payInit.order.orderSource)) {
            findViewById<TextView>(R.id.UI_ThirdOrderPriceDetail).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.UI_OrderPay).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_ThirdOrderPriceDetail).setOnClickListener(this)

        // payCountdown is in seconds; its sign selects the display branch below, and zero skips
        // the loop and shows the timeout dialog at once.
        val start = payInit.order.payCountdown * 1000L
        // Counts down from start towards 0 in one-second steps, then reports the timeout
        launch {
            var countdown = abs(start)
            if (countdown != 0L) {
                val relativeStart = System.currentTimeMillis()
                // Absolute deadline in wall-clock milliseconds, so the remaining time is always
                // measured against it and not against accumulated delays.
                val currentRelative = countdown + relativeStart
                do {
                    val interval = System.currentTimeMillis() - relativeStart
                    when {
                        start < 0 -> {
                            // Example: start -5000 and interval 1000 give -4, so the shown value
                            // rises toward zero.
                            val value = ((start + interval) / 1000f).roundToLong()
                            findViewById<TextView>(R.id.UI_OrderCountDown).text =
                                "支付剩余时间" + value.formatDuration(
                                    "",
                                    ":",
                                    ifZero = true,
                                    unit = DurationUnit.Second
                                )
                        }
                        start > 0 -> {
                            // Example: start 90000 and interval 1200 give round(88.8) = 89 seconds
                            // shown.
                            val value = ((start - interval) / 1000f).roundToLong()
                            findViewById<TextView>(R.id.UI_OrderCountDown).text =
                                "支付剩余时间" + value.formatDuration(
                                    "",
                                    ":",
                                    ifZero = true,
                                    unit = DurationUnit.Second
                                )
                        }
                    }
                    countdown = currentRelative - System.currentTimeMillis()
                    // Sleeping only the sub-second remainder puts each tick on a whole second
                    // before the deadline: 4300 ms left gives a 300 ms delay, leaving 4000.
                    var remainder = countdown % 1000
                    // An exact multiple of 1000 would give delay(0), so a full second is used
                    // instead.
                    if (remainder == 0L) {
                        remainder = 1000L
                    }
                    // Once the deadline has passed, the remainder is negative, delay returns
                    // immediately, and the loop exits because countdown is no longer positive.
                    delay(remainder)
                } while (countdown > 0)
            }
            showOrderTimeoutDialog()
        }

        initRecyclerView()
    }

    override suspend fun refreshData() {
        loadData()
    }

    /**
     * Selects the wallet by default, matching row 0 that initRecyclerView checks first. A failed
     * balance request still shows the content, with balanceLoaded false.
     */
    private suspend fun loadBalance() {
        paySource = "21"
        val bean = ServerApi.getVip(false)
        if (bean.isSuccess) {
            balanceLoaded = true
            // Reads "balance" as a string and parses it; a missing field or unparsable text gives
            // 0.0.
            balance = bean.data?.takeIf { it.has("balance") }
                ?.get("balance")?.asString?.toDoubleOrNull() ?: 0.0
        } else {
            balanceLoaded = false
        }
        showContentPage()
    }

    private fun initRecyclerView() {
        // Index of the checked row, captured by the adapter below and shared by all its bindings.
        var lastChecked = 0
        // Example: totalPrice 50.0 with balance 49.99 gives false, which disables both the pay
        // button and the wallet row. After a failed balance load, balance is 0.0, so this is false
        // unless the total is zero or less.
        val enough = payInit.totalPrice <= balance
        findViewById<Button>(R.id.UI_OrderPay).isEnabled = enough
        val itemList = arrayListOf<PayTypeBean>()
        itemList.add(PayTypeBean(R.drawable.wallet, "钱包支付", "21", enough))

        findViewById<RecyclerView>(R.id.UI_PayWayRv).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.UI_PayWayRv).adapter =
            object : RecyclerView.Adapter<ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                    return ViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.order_pay_item, parent, false)
                    )
                }

                override fun getItemCount() = itemList.size

                @SuppressLint("SetTextI18n")
                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val payTypeBean = itemList[position]
                    holder.containerView.findViewById<ImageView>(R.id.UI_PayWayIc)
                        .setImageResource(payTypeBean.payImg)
                    when (payTypeBean.paySource) {
                        "21" -> {
                            if (balanceLoaded) {
                                holder.containerView.findViewById<TextView>(R.id.UI_PayWayText).text =
                                    payTypeBean.payWayTxt + "(余额：" + balance.formatDecimal() + "元)"
                                // When funds are insufficient, the row is greyed, the
                                // UI_BalanceEnough label is shown, and the row and its checkbox
                                // are disabled.
                                if (!payTypeBean.isEnable) {
                                    holder.containerView.findViewById<TextView>(R.id.UI_PayWayText)
                                        .setTextColor(resColor(R.color.color242424))
                                    holder.containerView.findViewById<TextView>(R.id.UI_BalanceEnough).visibility =
                                        View.VISIBLE
                                    holder.containerView.isEnabled = false
                                    holder.containerView.findViewById<AppCompatCheckBox>(R.id.UI_PayWayCb).isEnabled =
                                        false
                                }
                            } else {
                                holder.containerView.findViewById<TextView>(R.id.UI_PayWayText).text =
                                    payTypeBean.payWayTxt
                                holder.containerView.isEnabled = false
                                holder.containerView.findViewById<AppCompatCheckBox>(R.id.UI_PayWayCb).isEnabled =
                                    false
                            }
                        }
                        "3", "12" -> {
                            holder.containerView.findViewById<TextView>(R.id.UI_PayWayText).text =
                                payTypeBean.payWayTxt
                            if (!payTypeBean.isEnable) {
                                holder.containerView.isEnabled = false
                                holder.containerView.findViewById<AppCompatCheckBox>(R.id.UI_PayWayCb).isEnabled =
                                    false
                                holder.containerView.findViewById<TextView>(R.id.UI_BalanceEnough).visibility =
                                    View.GONE
                                holder.containerView.findViewById<TextView>(R.id.UI_PayWayText)
                                    .setTextColor(resColor(R.color.color242424))
                            }
                        }
                    }
                    // A row is checked only when its position equals lastChecked, so at most one
                    // row shows as selected.
                    holder.containerView.findViewById<AppCompatCheckBox>(R.id.UI_PayWayCb).isChecked =
                        lastChecked == position
                    // Rebinding both the previous and the new position clears the old check and
                    // sets the new one, and updates paySource for the pay button.
                    holder.containerView.setOnClickListener {
                        val last = lastChecked
                        lastChecked = position
                        paySource = payTypeBean.paySource
                        notifyItemChanged(last)
                        notifyItemChanged(position)
                    }
                }
            }
    }

    /**
     * On a failed request nothing more happens here and the user stays on the page.
     */
    private suspend fun payByThirdParty() {
        val requestThirdPay =
            ServerApi.payOrder(orderCodes, paySource, true)
        if (requestThirdPay.isSuccess) {
            val thirdPay = requestThirdPay.data?.thirdPay
            startThirdPay(thirdPay)
        }
    }

    private fun startThirdPay(thirdPay: ThirdPayBean.ThirdPay?) {
        thirdPay ?: return

        // Wallet payments go through orderSubmitPay, never through ThirdPayHelper.
        if (paySource == "21") return

        ThirdPayHelper().pay(
            this,
            paySource,
            thirdPay,
            object : RequestCallback {
                override fun onStart() {
                    "订单未知状态".printError()
                }

                // Only a reported success leaves this screen; cancel and failure just toast, so
                // the user can pay again.
                override fun onSuccess(paySource: String) {
                    openResultPage()
                }

                override fun onCancel() {
                    toast("支付取消")
                }

                override fun onFailure(paySource: String) {
                    toast("支付失败")
                }

            })
    }


    /**
     * v is matched against the views by identity, looked up again with findViewById on each click.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.UI_ThirdOrderPriceDetail) -> {
                launch {
                    loadPriceDetails()
                }
            }
            findViewById<Button>(R.id.UI_OrderPay) -> {
                when (paySource) {
                    "21" -> {
                        // With secret payment enabled, the wallet pays without a password.
                        // Otherwise the password dialog opens, or the set-password dialog first if
                        // no password exists yet.
                        if (payInit.isSecretPayment) {
                            payBySecretPayment()
                        } else {
                            if (payInit.isSetPaypassword) {
                                showInputPayPasswordDialog()
                            } else {
                                showSetPayPasswordDialog()
                            }
                        }
                    }
                    else -> {
                        launch {
                            payByThirdParty()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first order code is used for the price breakdown.
     */
    private suspend fun loadPriceDetails() {
        val priceDetails = ServerApi.getOrderPriceInfo(orderCodes[0], false)

        if (priceDetails.isSuccess) {
            // On a successful response, a null data or items throws here. An empty list shows no
            // dialog.
            val priceDescBeans = priceDetails.data!!.items!!

            if (priceDescBeans.isNotEmpty()) {
                showPriceDetailDialog(priceDescBeans)
            }
        }
    }

    private fun payBySecretPayment() {
        launch {
            // Passing null as the password submits the wallet payment under secret-payment mode;
            // on failure the page stays as it is.
            val payWithPassword =
                ServerApi.orderSubmitPay(orderCodes, null, true)
            if (payWithPassword.isSuccess) {
                openResultPage()
            }
        }

    }

    /**
     * Opens MainActivity and finishes this screen, so a timed-out order cannot be paid from here.
     */
    private fun showOrderTimeoutDialog() {
        ConfirmDialog(this).apply {
            setTitleText("订单支付超时")
            setContent("本订单支付超时已自动取消，如需继续发单，请您重新下单")
            setRightButton("我知道了") {
                dismiss()
                startActivity(Intent(this@OrderPayActivity, MainActivity::class.java))
                finish()
            }
            show()
        }
    }

    private fun showPriceDetailDialog(data: List<PriceDescBean>?) {
        if (data.isNullOrEmpty()) return
        BottomDialog(this).apply {
            setContentView(R.layout.order_price_dialog)
            findViewById<RecyclerView>(R.id.UI_OrderPriceDetailRv).layoutManager =
                LinearLayoutManager(context)
            findViewById<RecyclerView>(R.id.UI_OrderPriceDetailRv).adapter =
                OrderPriceAdapter(data)
            findViewById<TextView>(R.id.UI_Sure).setOnClickListener {
                dismiss()
            }
            // Hides the view with this id inside the dialog's own layout.
            findViewById<TextView>(R.id.UI_OrderPriceDetail).visibility = View.GONE
            show()
        }
    }

    private fun showSetPayPasswordDialog() {
        PasswordDialog(this).apply {
            setContentView(R.layout.set_pay_password_dialog)
            findViewById<ImageView>(R.id.UI_Cancel).setOnClickListener {
                dismiss()
            }
            findViewById<Button>(R.id.UI_SetPayPwd).setOnClickListener {
                val newPasswordText =
                    findViewById<TextInputEditText>(R.id.UI_InputPayPwd).text?.toString()
                // Only a password of exactly six characters is accepted; anything else keeps the
                // dialog open with the same toast.
                if (newPasswordText.isNullOrBlank() || newPasswordText.length != 6) {
                    toast("请输入支付密码")
                    return@setOnClickListener
                }
                // The activity's launch is named explicitly because this block's receiver is the
                // dialog.
                this@OrderPayActivity.launch {
                    val setPayPassword = ServerApi
                        .setPassword(newPasswordText, true)
                    // On success this dialog closes and the password-entry dialog opens, chaining
                    // straight into payment.
                    if (setPayPassword.isSuccess) {
                        toast("支付密码设置成功")
                        dismiss()
                        showInputPayPasswordDialog()
                    }
                }
            }
            show()
        }
    }

    private fun showInputPayPasswordDialog() {
        PasswordDialog(this).apply {
            setContentView(R.layout.order_pay_dialog)
            // The amount uses Double's default text here, not formatDecimal as on the main page.
            findViewById<TextView>(R.id.UI_OrderPricePay).text = "￥${payInit.totalPrice}"
            findViewById<ImageView>(R.id.UI_OrderCancle).setOnClickListener {
                dismiss()
            }
            findViewById<Button>(R.id.UI_CheckOrderPwd).setOnClickListener {
                val password = findViewById<TextInputEditText>(R.id.UI_OrderPayPwd).text?.toString()
                if (password.isNullOrBlank()) {
                    toast("请输入支付密码")
                    return@setOnClickListener
                }
                this@OrderPayActivity.launch {
                    val payWithPassword =
                        ServerApi.orderSubmitPay(orderCodes, password, true)
                    // The dialog closes only on success; a failed submit leaves it open for
                    // another try.
                    if (payWithPassword.isSuccess) {
                        dismiss()
                        openResultPage()
                    }
                }
            }
            show()
        }
    }

    /**
     * The same block runs for five targets: MainActivity, UserCenterActivity, OrderDetailActivity,
     * OrderManagerFragment and ThirdOrderActivity. Each block uses GlobalScope, which runs on
     * Dispatchers.Default and is not tied to this activity, so the deliveries continue after
     * finish below. The result page is started without waiting for them.
     */
    private fun openResultPage() {
        // Hands an empty bundle to each registered page callback, or stores it for later delivery

        GlobalScope.launch {
            val makeBundle = Bundle()
            val name = MainActivity::class.java.name
            // The bundle is stored only when the let result is null (no callback, or onBundle
            // returned null) and the key is present in callbacks. A name absent from callbacks is
            // skipped entirely.
            if (callbacks[name]?.let {
                    it.onBundle(makeBundle)
                } == null && bundles[name] != makeBundle && callbacks.containsKey(name)) {
                bundles[name] = makeBundle
            }
        }

        GlobalScope.launch {
            val makeBundle = Bundle()
            val name = UserCenterActivity::class.java.name
            if (callbacks[name]?.let {
                    it.onBundle(makeBundle)
                } == null && bundles[name] != makeBundle && callbacks.containsKey(name)) {
                bundles[name] = makeBundle
            }
        }
        GlobalScope.launch {
            val makeBundle = Bundle()
            val name = OrderDetailActivity::class.java.name
            if (callbacks[name]?.let {
                    it.onBundle(makeBundle)
                } == null && bundles[name] != makeBundle && callbacks.containsKey(name)) {
                bundles[name] = makeBundle
            }
        }
        GlobalScope.launch {
            val makeBundle = Bundle()
            val name = OrderManagerFragment::class.java.name
            if (callbacks[name]?.let {
                    it.onBundle(makeBundle)
                } == null && bundles[name] != makeBundle && callbacks.containsKey(name)) {
                bundles[name] = makeBundle
            }
        }
        GlobalScope.launch {
            val makeBundle = Bundle()
            val name = ThirdOrderActivity::class.java.name
            if (callbacks[name]?.let {
                    it.onBundle(makeBundle)
                } == null && bundles[name] != makeBundle && callbacks.containsKey(name)) {
                bundles[name] = makeBundle
            }
        }

        // Finishing removes this screen from the back stack, so back from the result page does not
        // return to payment.
        startActivity(Intent(this@OrderPayActivity, PayResultActivity::class.java))
        finish()
    }

}
