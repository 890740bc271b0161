/*
 * Runs a merchant settings screen that loads the account's settings from the server, shows them,
 * and sends each change back through a coroutine request. The view updates only after the server
 * reports success. loadSettingInfo fills the shared settingInfo field, and bindSettingInfo then
 * copies it into the cancel-time label and the free-payment checkbox. The free-payment row follows
 * one of two paths. Turning it off is sent straight away. Turning it on first needs the payment
 * password verified, or set and then verified when none exists, before setFreePayment sends it.
 */
package com.quadera.shangjia.activity.user.setting

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.lifecycle.BottomDialog
import app.util.showUpdateDialog
import app.util.toast
import app.auth.ensureLoggedIn
import app.auth.fetchVersionInfo
import app.net.request.ServerApi
import app.data.repo.UserRepository
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.forgotpwd.ForgotPwdActivity
import com.quadera.shangjia.bean.OrderTimeoutBean
import com.quadera.shangjia.bean.SettingInfoBean
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.coroutines.launch

class SettingActivity : StaticActivity() {

    /**
     * Stays null until loadSettingInfo succeeds. While it is null, the free-payment branch in
     * onClick treats the account as having no payment password.
     */
    private var settingInfo: SettingInfoBean.Info? = null

    override fun getTitleText(): String = "系统设置"

    override fun getMainLayoutId(): Int = R.layout.activity_setting

    /**
     * Registers this activity as the listener for every row before the first settings load starts,
     * so onClick handles all of them.
     */
    override fun initViews() {
        UI_OrderCancelTime.setOnClickListener(this)
        UI_isOpenFreePayment.setOnClickListener(this)
        UI_ModifyLoginPwd.setOnClickListener(this)
        UI_CheckVersion.setOnClickListener(this)
        UI_ModifyPaymentPwd.setOnClickListener(this)
        UI_ServicePhone.setOnClickListener(this)
        UI_Logout.setOnClickListener(this)
        UI_AppVersionCode.text = "v4.2.1(156)"
        // tag appended only for non-release builds
        if ("release" != "release") {
            UI_AppVersionCode.append(" ${"release".toUpperCase()}")
        }
        loadSettingInfo()
    }


    /**
     * The base handler runs first. The when block then compares the clicked view by identity
     * against each row.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_OrderCancelTime -> loadOrderCancelTimeList()
            // The checkbox shows the current state. Checked means free payment is on and is being
            // turned off, which needs no password. Unchecked means it is being turned on, which
            // does need one.
            UI_isOpenFreePayment -> {
                if (UI_FreePaymentCb.isChecked) {
                    setFreePayment()
                } else {
                    // Only the value 1 counts as an existing payment password. Any other value,
                    // including a null settingInfo, sends the user to set one first.
                    if (settingInfo?.setPayPassword == 1) {
                        showVerifyPaymentPwdDialogView()
                    } else {
                        showSetPaymentPwdDialog()
                    }
                }
            }
            UI_ModifyLoginPwd -> {
                startActivity(Intent(this, ForgotPwdActivity::class.java).apply {
                    putExtra("modifyLoginPwd", true)
                })
            }
            UI_CheckVersion -> checkAppVersion()
            UI_ModifyPaymentPwd -> {
                startActivity(Intent(this, ForgotPwdActivity::class.java).apply {
                    putExtra("modifyPaymentPwd", true)
                })
            }
            UI_ServicePhone -> loadServicePhone()
            UI_Logout -> showLogoutDialog()
        }
    }

    /**
     * 显示拨打客服对话框
     */
    private fun showCallServiceDialog(phone: String) {
        ConfirmDialog(this).apply {
            setTitleText("联系客服")
            setContent("确定要拨打客服电话<font color=\"#FF3839\">${phone}</font>吗？")
            setLeftButton("取消") { dismiss() }
            setRightButton("呼叫") {
                dismiss()
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is used here.
                Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${phone}")
                    startActivity(this)
                }
            }
        }.show()
    }

    /**
     * 检查APP 版本更新
     */
    fun checkAppVersion() {
        launch {
            val versionInfo = fetchVersionInfo(true)
            // A null result is read as no newer version being available.
            if (versionInfo != null) {
                showUpdateDialog(versionInfo)
            } else {
                toast("当前已是最新版本")
            }
        }
    }

    /**
     * 退出登录
     */
    fun showLogoutDialog() {
        ConfirmDialog(this).apply {
            setContent("您确定要退出登录吗？", 16F)
            setLeftButton { dismiss() }
            setRightButton("退出") {
                dismiss()
                launch {
                    // ensureLoggedIn runs only after a successful logout. On failure the confirm
                    // dialog is already closed and nothing else happens here.
                    val response = ServerApi.logout(true)
                    if (response.isSuccess) {
                        ensureLoggedIn()
                    }
                }
            }
        }.show()
    }

    /**
     * 开启/关闭免密支付
     */
    private fun setFreePayment(pwd: String? = null) {
        // Inverts the current state. A checked box sends 0 (turn off) and an unchecked box sends 1
        // (turn on).
        val openFreePayment = if (UI_FreePaymentCb.isChecked) 0 else 1
        launch {
            val response = ServerApi.navigationSet(openFreePayment, pwd, false)
            if (response.isSuccess) {
                // Mirrors bindSettingInfo: when free payment is on, the modify-payment-password
                // row is hidden. On failure the checkbox and row keep their previous state.
                UI_FreePaymentCb.isChecked = openFreePayment == 1
                UI_ModifyPaymentPwd.visibility = if (openFreePayment == 1) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * 获取订单自动取消时长列表
     */
    fun loadOrderCancelTimeList() {
        launch {
            ServerApi.cancelProcess(false).apply {
                if (isSuccess) {
                    // An empty list from the server shows no picker and gives no message.
                    if (data?.info!!.isNotEmpty()) {
                        showCancelTimePicker(data!!.info)
                    }
                }
            }
        }
    }

    fun loadSettingInfo() {
        launch {
            ServerApi.getSettingInfo(false).apply {
                if (isSuccess) {
                    // The field must be stored before binding, because bindSettingInfo reads
                    // settingInfo rather than taking a parameter.
                    setSettingInfo(data!!.info)
                    bindSettingInfo()
                }
            }
        }
    }

    fun loadServicePhone() {
        launch {
            // The current user's adCode is sent as a string, and the returned phone number goes
            // straight into the confirm dialog.
            ServerApi.servicePhone(UserRepository.user.adCode.toString(), false)
                .apply {
                    if (isSuccess) {
                        showCallServiceDialog(data!!.info.servicePhone)
                    }
                }
        }
    }

    fun setSettingInfo(info: SettingInfoBean.Info?) {
        this.settingInfo = info
    }

    /**
     * 设置订单自动取消时长
     */
    private fun setOrderCancelTime(info: OrderTimeoutBean.Info) {
        launch {
            // Only the option's index is sent to the server. Its label is used just for display.
            ServerApi.cancelProcessSet(info.index, false).apply {
                if (isSuccess) {
                    // The label changes only after the server accepts the index, so a failed
                    // request leaves the old value showing.
                    UI_CancelTime.text = info.label
                }
            }
        }
    }

    private fun bindSettingInfo() {
        // If settingInfo or its timeout is null, the label is set to null, which a TextView shows
        // as empty.
        UI_CancelTime.text = settingInfo?.orderReceiveTimeout?.label
        // Only 1 means free payment is on. Any other value, or null, shows it as off with the
        // modify-password row visible.
        if (settingInfo?.secretPayment == 1) {
            UI_FreePaymentCb.isChecked = true
            UI_ModifyPaymentPwd.visibility = View.GONE
        } else {
            UI_FreePaymentCb.isChecked = false
            UI_ModifyPaymentPwd.visibility = View.VISIBLE
        }
    }

    /**
     * 显示订单取消时长选取
     */
    private fun showCancelTimePicker(list: List<OrderTimeoutBean.Info>) {
        BottomDialog(this).apply {
            setContentView(R.layout.view_bottom_timepicker)
            findViewById<TextView>(R.id.UI_Cancel).setOnClickListener {
                dismiss()
            }
            findViewById<TextView>(R.id.UI_Sure).setOnClickListener {
                // The wheel's position indexes the same list the adapter was built from. Position
                // 2 on the wheel, for example, selects list[2].
                val selected = findViewById<WheelView>(R.id.UI_WheelView).currentItem
                val info = list[selected]
                setOrderCancelTime(info)
                dismiss()
            }
            findViewById<WheelView>(R.id.UI_WheelView).apply {
                // A non-cyclic wheel stops at the first and last entries instead of wrapping
                // around.
                setCyclic(false)
                setAdapter(object : ArrayWheelAdapter<OrderTimeoutBean.Info>(list) {
                    // Returns the label so the wheel shows readable text rather than the object
                    // itself.
                    override fun getItem(index: Int): Any {
                        return list[index].label
                    }
                })
            }
        }.show()
    }

    /**
     * 显示设置支付密码对话框
     */
    fun showSetPaymentPwdDialog() {
        BottomDialog(this).apply {
            setContentView(R.layout.order_take_pwd_layout)
            findViewById<TextView>(R.id.UI_title).text = "设置支付密码"
            findViewById<TextView>(R.id.UI_InputTips).text = "支付密码为6位数字"
            findViewById<ImageView>(R.id.UI_OrderCancle).setOnClickListener { dismiss() }
            findViewById<Button>(R.id.UI_CheckOrderPwd).setOnClickListener {
                val pwd = findViewById<TextInputEditText>(R.id.UI_OrderPayPwd).text?.toString()
                // Checks only that the input is not blank and is exactly six characters. "12345"
                // is rejected and "123456" passes.
                if (pwd.isNullOrBlank() || pwd.length != 6) {
                    toast("请输入支付密码")
                    return@setOnClickListener
                }
                launch {
                    ServerApi.setPassword(pwd, true).apply {
                        // After the password is set, the user is sent straight to the verify
                        // dialog, so the same password is entered again before free payment is
                        // turned on. On failure this dialog stays open.
                        if (isSuccess) {
                            dismiss()
                            showVerifyPaymentPwdDialogView()
                        }
                    }
                }
            }
        }.show()
    }

    /**
     * 显示支付密码验证对话框
     */
    private fun showVerifyPaymentPwdDialogView() {
        BottomDialog(this).apply {
            setContentView(R.layout.order_take_pwd_layout)
            findViewById<TextView>(R.id.UI_title).text = "验证支付密码"
            findViewById<TextView>(R.id.UI_InputTips).text = "需验证您的支付密码"
            findViewById<ImageView>(R.id.UI_OrderCancle).setOnClickListener { dismiss() }
            findViewById<Button>(R.id.UI_CheckOrderPwd).setOnClickListener {
                val pwd = findViewById<TextInputEditText>(R.id.UI_OrderPayPwd).text?.toString()
                // Checks only that the input is not blank. The dialog closes before the request,
                // so a wrong password leaves the checkbox unchanged, and the user has to open the
                // dialog again.
                if (pwd.isNullOrBlank()) {
                    toast("请输入支付密码")
                    return@setOnClickListener
                }
                dismiss()
                setFreePayment(pwd)
            }
        }.show()
    }
}
