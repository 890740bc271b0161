/*
 * Shows a recharge page: loadData fetches the charge list, keeps its info and switches to the
 * content page, whose onContentReady shows the balance, wires click handlers and fills a
 * three-column grid of amounts. Tapping a grid cell moves the selection held in selectedIndex,
 * while the two pay-way rows set payType and their checkboxes. The top-up button sends payType and
 * the selected item's id to ServerApi.charge, and a returned thirdPay payload is handed to
 * ThirdPayHelper. On success the page notifies the wallet and user-center callbacks, reloads the
 * balance and shows a success dialog.
 */
package com.quadera.shangjia.activity.user.wallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quadera.lib.activity.DynamicActivity
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.user.UserCenterActivity
import com.quadera.shangjia.adapter.ViewHolder
import com.quadera.shangjia.bean.RechargeBean
import com.quadera.shangjia.bean.ThirdPayBean
import app.base.biz.dialog.TipDialog
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.pay.RequestCallback
import app.pay.ThirdPayHelper
import app.util.bundles
import app.util.callbacks
import app.util.formatDecimal
import app.util.printError
import app.util.resColor
import app.util.toast
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TopUpActivity : DynamicActivity() {

    override fun getMainLayoutRes(): Int? {
        return R.layout.activity_topup
    }

    override fun getActionBarTitle(): String {
        return "充值中心"
    }

    /**
     * Assigned only in loadData after a successful request; onContentReady, the grid adapter and
     * submitRecharge all read it, so they depend on the content page appearing only after that
     * assignment.
     */
    private lateinit var rechargeBean: RechargeBean.Info
    /**
     * Index into rechargeBean.items of the highlighted amount; it starts at 0, so the first item
     * is preselected before any tap.
     */
    private var selectedIndex = 0
    /**
     * Starts as "3", the value the UI_WxPayll row sets, so that row's choice applies until the
     * other row is tapped.
     */
    private var payType = "3"

    override suspend fun loadData() {
        val result = ServerApi.chargeList(false)
        if (result.isSuccess) {
            // The !! throws if a successful response carries no data or no info.
            rechargeBean = result.data?.info!!
            showContentPage()
        } else {
            showErrorPage()
        }
    }

    override fun onContentReady() {
        val balanceView = findViewById<TextView>(R.id.UI_Balance)
        balanceView.text = rechargeBean.balance
        findViewById<LinearLayout>(R.id.UI_WxPayll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.UI_AliPayll).setOnClickListener(this)
        findViewById<Button>(R.id.UI_TopUp).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_Agreement).setOnClickListener(this)
        setupMoneyGrid()
    }

    /**
     * Reuses the full load, so a failed refresh also switches to the error page.
     */
    override suspend fun refreshData() {
        loadData()
    }

    /**
     * Exactly one box ends up checked when payType is "12" or "3"; any other value would leave
     * both unchecked.
     */
    private fun updatePayWayCheckboxes() {
        findViewById<CheckBox>(R.id.UI_AliPayCb).isChecked = payType == "12"
        findViewById<CheckBox>(R.id.UI_PayWayCb).isChecked = payType == "3"
    }

    private fun openAgreement() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("title", "充值协议")
        intent.putExtra("url", UrlProvider.rechargeRuleUrl)
        startActivity(intent)
    }

    /**
     * Reads "balance" from the getVip response; a missing key or a non-numeric string falls back
     * to 0.0, so "12.5" is shown through formatDecimal while "abc" shows 0.0 formatted.
     */
    private fun refreshBalance() {
        launch {
            val result = ServerApi.getVip(false)
            if (result.isSuccess) {
                val info = result.data
                val balance = info?.takeIf { it.has("balance") }
                    ?.get("balance")?.asString?.toDoubleOrNull() ?: 0.0
                val balanceView = findViewById<TextView>(R.id.UI_Balance)
                balanceView.text = balance.formatDecimal()
            }
        }
    }

    private fun setupMoneyGrid() {
        findViewById<RecyclerView>(R.id.UI_MoneyRecyclerView).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.UI_MoneyRecyclerView).adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view = layoutInflater.inflate(R.layout.item_recharge, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = rechargeBean.items[position]
                holder.view.apply {
                    findViewById<TextView>(R.id.UI_TopUpMoney).text = item.money
                    // The bonus label is shown only for a nonzero give; for example, give 20.0
                    // displays "赠送20.0元".
                    if (item.give != 0.0) {
                        findViewById<TextView>(R.id.UI_GiveMoney).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.UI_GiveMoney).text = "赠送${item.give}元"
                    } else {
                        findViewById<TextView>(R.id.UI_GiveMoney).visibility = View.GONE
                    }
                    // The listener is set again on every bind, so the position it captures always
                    // matches the item currently shown in this recycled view.
                    setOnClickListener {
                        val lastIndex = selectedIndex
                        selectedIndex = position
                        // Rebinding only the old and new positions repaints just those two cells;
                        // moving from 0 to 4 redraws cell 0 gray and cell 4 orange.
                        notifyItemChanged(lastIndex)
                        notifyItemChanged(position)
                    }
                    // Both branches set the background and text color because a recycled view
                    // keeps the styling from its previous binding.
                    if (selectedIndex == position) {
                        setBackgroundResource(R.drawable.shape_rect_orange_bg)
                        findViewById<TextView>(R.id.UI_GiveMoney).setTextColor(resColor(R.color.beige))
                    } else {
                        setBackgroundResource(R.drawable.shape_rect_gray)
                        findViewById<TextView>(R.id.UI_GiveMoney).setTextColor(resColor(R.color.light_text))
                    }
                }
            }

            override fun getItemCount(): Int {
                return rechargeBean.items.size
            }
        }
    }

    private fun submitRecharge() {
        launch {
            // Charges the selected amount with the current payType; a failed result is dropped
            // here with no message.
            val result = ServerApi.charge(payType, rechargeBean.items[selectedIndex].id, true)
            if (result.isSuccess) {
                startThirdPay(result.data?.thirdPay)
            }
        }
    }

    private fun startThirdPay(thirdPay: ThirdPayBean.ThirdPay?) {
        // A successful charge that returns no thirdPay payload stops here without starting a
        // payment.
        thirdPay ?: return
        ThirdPayHelper().pay(this, payType, thirdPay, object : RequestCallback {
            override fun onFailure(type: String) {
                this@TopUpActivity.toast("充值失败")
            }

            override fun onSuccess(type: String) {
                // pass an empty result to the page's registered callback, or keep it while the callback is unset
                GlobalScope.launch {
                    val bundle = Bundle()
                    val clazz = WalletActivity::class.java
                    val name = clazz.name
                    val callback = callbacks[name]
                    if (callback != null) {
                        callback.onBundle(bundle)
                    } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                        bundles[name] = bundle
                    }
                }
                // Same lookup for the user-center page, so both screens are told about the
                // recharge.
                GlobalScope.launch {
                    val bundle = Bundle()
                    val clazz = UserCenterActivity::class.java
                    val name = clazz.name
                    val callback = callbacks[name]
                    if (callback != null) {
                        callback.onBundle(bundle)
                    } else if (bundle != bundles[name] && callbacks.containsKey(name)) {
                        bundles[name] = bundle
                    }
                }
                // refreshBalance and showSuccessDialog run at once; they do not wait for the two
                // launched notifications.
                refreshBalance()
                showSuccessDialog()
            }

            override fun onCancel() {
                "支付取消".printError()
            }

            override fun onStart() {
                "订单未知状态".printError()
            }
        })
    }

    private fun showSuccessDialog() {
        val dialog = TipDialog(this)
        dialog.setIcon(R.drawable.ic_success)
        dialog.setMessage("充值成功")
        // The button only dismisses the dialog; the page stays open.
        dialog.setButton("我知道了") {
            dismiss()
        }
        dialog.show()
    }

    /**
     * super.onClick runs first; v is then compared with each view in turn, and a view not listed
     * falls through with no effect.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<LinearLayout>(R.id.UI_WxPayll) -> {
                payType = "3"
                updatePayWayCheckboxes()
            }
            findViewById<LinearLayout>(R.id.UI_AliPayll) -> {
                payType = "12"
                updatePayWayCheckboxes()
            }
            findViewById<Button>(R.id.UI_TopUp) -> {
                submitRecharge()
            }
            findViewById<TextView>(R.id.UI_Agreement) -> {
                openAgreement()
            }
        }
    }
}
