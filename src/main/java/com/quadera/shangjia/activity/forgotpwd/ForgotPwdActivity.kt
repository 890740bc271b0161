/*
 * Lets the user request an SMS verification code for a password reset, either for any phone number
 * typed in or, when the intent asks to change the login or payment password, for the signed-in
 * user's own number. initViews fixes the code type and wires a ViewFilter so the get-code button
 * is enabled only while every registered check passes. Clicking the button runs
 * requestVerificationCode, which fetches an image captcha, asks the server to send the SMS and
 * opens VerificationCodeActivity, or PictureCodeActivity when the server answers 20001. The phone
 * and type extras carry the state to the next screen.
 */
package com.quadera.shangjia.activity.forgotpwd

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.pay.ViewFilter
import app.util.addPhoneTextWatcher
import app.util.formatPhone
import app.util.resColor
import app.util.toast
import app.util.trimSpace
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.login.PictureCodeActivity
import com.quadera.shangjia.activity.register.VerificationCodeActivity
import kotlinx.android.synthetic.main.activity_forgot_pwd.*
import kotlinx.coroutines.launch

class ForgotPwdActivity : StaticActivity() {

    // 是登录密码还是 支付密码
    private val modifyLoginPwdFlag: Boolean by lazy { intent.getBooleanExtra("modifyLoginPwd", false) }
    private val modifyPaymentPwdFlag: Boolean by lazy { intent.getBooleanExtra("modifyPaymentPwd", false) }

    /**
     * Set in initViews before any click can reach requestVerificationCode, which sends it to the
     * server and forwards it as the "type" extra.
     */
    private lateinit var type: String

    override fun getMainLayoutId() = R.layout.activity_forgot_pwd

    override fun initViews() {
        // 设置手机号
        UI_InputPhone.addPhoneTextWatcher()

        // 修改登录密码，需要禁止用户输入手机号
        if (isModifyLoginPwd() || isModifyPaymentPwd()) {
            val phone = UserRepository.user.userPhone
            UI_setPwdTips.visibility = View.VISIBLE // 设置什么密码
            UI_InputPhone.setText(phone?.formatPhone())
            UI_InputPhone.setTextColor(resColor(R.color.white_8a))
            // Locked so the code goes to the logged-in account's number; the number is shown
            // formatted, and trimSpace strips the spaces again before the length checks.
            UI_InputPhone.isEnabled = false
        }

        // The login-password change and the plain forgot flow both use "206"; only the payment
        // flag switches the type.
        type = if (isModifyPaymentPwd()) {
            // 验证码的获取的类型有接口规定 修改支付密码的类型为 210
            "210"
        } else {
            "206"
        }

        UI_GetVerificationCode.setOnClickListener(this)


        ViewFilter<View>().also {
            it.addView(UI_InputPhone) { view ->
                val editStr = (view as TextView).trimSpace()
                // Length is counted after trimSpace, so a formatted entry like "138 0000 0000"
                // still counts as 11 characters.
                if (editStr.length != 11) return@addView false
                return@addView true
            }

        }.let {
            val bt = UI_GetVerificationCode

            var onClickChecked = true

            // Sets the starting button state from whatever results the filter holds before the
            // user types anything.
            it.results.forEach { check ->
                if (!check) {
                    onClickChecked = false;return@forEach
                }
            }

            bt.isEnabled = onClickChecked

            // index ties each listener to its own slot in results, so an edit re-runs only that
            // view's check and then re-combines all slots.
            it.views.forEachIndexed { index, pair ->
                val v = pair.first
                if (v is TextView) {
                    v.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }

                        override fun afterTextChanged(s: Editable?) {
                            var onClickChecked = true
                            // Re-evaluated after each edit; the button turns on only when every
                            // slot is true.
                            it.results[index] = pair.second.invoke(pair.first)
                            it.results.forEach { check ->
                                if (!check) {
                                    onClickChecked = false;return@forEach
                                }
                            }
                            bt.isEnabled = onClickChecked
                        }
                    })
                } else if (v is ProgressBar) {
                    v.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                            var onClickChecked = true
                            it.results[index] = pair.second.invoke(pair.first)
                            it.results.forEach { check ->
                                if (!check) {
                                    onClickChecked = false;return@forEach
                                }
                            }
                            bt.isEnabled = onClickChecked
                            // Returning false leaves the touch unconsumed, so the ProgressBar
                            // still handles it normally.
                            return false
                        }

                    })
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_GetVerificationCode -> {
                requestVerificationCode()
            }
        }
    }

    private var token: String? = null

    private fun requestVerificationCode() {
        val phone = UI_InputPhone.trimSpace()
        // Checked again at click time; returning here happens before launch, so no loading dialog
        // is shown.
        if (phone.length != 11) {
            toast("请输入正确的手机号")
            return
        }
        launch {
            // Whatever path the block below takes, invokeOnCompletion closes this dialog.
            showLoadingDialog()
            val resp = ServerApi.getImgCaptcha(false)
            if (resp.isSuccess()) {
                if (resp.data != null) {
                    token = resp.data?.token!!

                    val smsResult = ServerApi.sendCaptcha(phone, type, null, null, false)

                    if (smsResult.isSuccess()) {
                        // 请求验证码成功 跳转页面
                        toast("短信已发送，请注意查收")

                        this@ForgotPwdActivity.apply {
                            Intent(this, VerificationCodeActivity::class.java).let {
                                it.putExtra("phone", phone)
                                it.putExtra("type", type)
                                startActivity(it)
                            }
                            // Finishing means back navigation from the code screen skips this
                            // form.
                            finish()
                        }

                    } else {
                        // 是否需要验证图形验证码 20001
                        when (smsResult.errorCode) {
                            // Unlike the success path, this screen stays open; any other error
                            // code, or a failed captcha request, ends with only the dialog being
                            // dismissed.
                            20001 -> {
                                Intent(this@ForgotPwdActivity, PictureCodeActivity::class.java).let {
                                    it.putExtra("phone", phone)
                                    it.putExtra("type", type)
                                    startActivity(it)
                                }
                            }
                        }
                    }
                }
            }
        }.invokeOnCompletion {
            // Runs when the coroutine completes normally, throws or is cancelled.
            dismissLoadingDialog()
        }
    }


    private fun isModifyLoginPwd(): Boolean {
        return modifyLoginPwdFlag
    }

    private fun isModifyPaymentPwd(): Boolean {
        return modifyPaymentPwdFlag
    }

}
