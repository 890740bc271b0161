/*
 * Runs the SMS verification step for a phone number, an SMS type and a city code taken from the
 * launching intent. initViews reads those extras, starts a 60-second resend countdown on the
 * resend button and routes both buttons through onClick to sendSmsCode or verifyCode. The running
 * countdown coroutine is kept in the resend button's tag, so each new countdown cancels the
 * previous one. verifyCode picks a server call by smsType and, on success, opens the next password
 * screen with the returned key.
 */
package com.quadera.shangjia.activity.register

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.net.request.ServerApi
import app.pay.ViewFilter
import app.util.toast
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.forgotpwd.SetNewLoginPwdActivity
import com.quadera.shangjia.activity.login.PictureCodeActivity
import com.quadera.shangjia.activity.user.setting.SetNewPaymentPwdActivity
import kotlinx.android.synthetic.main.activity_verification_code.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToLong

class VerificationCodeActivity : StaticActivity() {

    /**
     * Assigned only in initViews when the phone extra exists; the click listeners are attached in
     * that same branch, so the click handlers that read it run only after it is set.
     */
    private lateinit var phone: String
    /**
     * Chooses both the server call and the next screen in verifyCode ("205", "206" or "210"), and
     * is forwarded to the picture-code screen.
     */
    private var smsType: String? = null
    private var cityCode: String? = null

    /**
     * 获取验证码按钮倒计时
     */
    private fun startCountdown() {
        // The tag holds the previous countdown Job; cancelling it stops an older loop from
        // overwriting the button text alongside the new one.
        val job = UI_GenRegisterSms.tag as? Job
        job?.cancel()
        UI_GenRegisterSms.isEnabled = false
        val startTime: Long = 60 * 1000L
        val endTime: Long = 0
        val interval: Long = 1000
        // 倒计时结束后恢复按钮
        val onFinish: (suspend () -> Unit)? = {
            UI_GenRegisterSms.text = "重新发送"
            UI_GenRegisterSms.isEnabled = true
        }
        UI_GenRegisterSms.tag = launch {
            // With these values diffTime is 60000 ms, so the loop always runs.
            var diffTime = abs(startTime - endTime)

            if (diffTime != 0L) {
                val begin = System.currentTimeMillis()
                // Ticks are timed against this fixed wall-clock end, so delays that oversleep do
                // not add up over the minute.
                val finishAt = begin + diffTime

                do {
                    val elapsed = System.currentTimeMillis() - begin
                    // startTime is larger than endTime here, so only the counting-down branch
                    // below runs.
                    if (startTime < endTime) {
                        val task = startTime + elapsed
                        val time = (task / 1000f).roundToLong()
                        UI_GenRegisterSms.text = "${time}s重新获取"
                    } else if (startTime > endTime) {
                        // Example: elapsed 1500 gives task 58500, which rounds to 59 and shows
                        // "59s重新获取".
                        val task = startTime - elapsed
                        val time = (task / 1000f).roundToLong()
                        UI_GenRegisterSms.text = "${time}s重新获取"
                    }
                    diffTime = finishAt - System.currentTimeMillis()
                    // Sleeps to the next whole-second mark before finishAt: with 58700 ms left it
                    // waits 700 ms, so the next tick sees 58000 ms.
                    var delayTime = diffTime % interval
                    if (delayTime == 0L) {
                        // 余数为0时按完整间隔延迟
                        delayTime = interval
                    }
                    delay(delayTime)
                } while (diffTime > 0)
            }
            // Reached only when the loop ends normally; a cancelled Job throws from delay, so a
            // replaced countdown never re-enables the button.
            onFinish?.invoke()
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendSmsCode() {
        // A blank phone sends no request and starts no countdown.
        if (phone.isBlank())
            return

        launch {
            val result = ServerApi.sendCaptcha(phone, smsType!!, null, null, false)
            if (result.isSuccess) {
                startCountdown()
                toast("短信已发送，请注意查收")
            } else if (result.errorCode == 20001) {
                val intent = Intent(this@VerificationCodeActivity, PictureCodeActivity::class.java)
                intent.putExtra("phone", phone)
                intent.putExtra("type", smsType)
                intent.putExtra("cityCode", cityCode)
                startActivity(intent)
            }
        }
    }

    /**
     * 验证填写的验证码
     */
    private fun verifyCode() {
        val code = UI_InputCode.text?.toString()
        // Exactly six characters are required; a code that is too short or too long gets the same
        // prompt.
        if (code == null || code.length != 6) {
            toast("请输入验证码")
            return
        }
        if (smsType == null)
            return
        // Only 205 checks with cityCode. 206 and 210 share validateResetCode, and any other type does
        // nothing.
        when (smsType) {
            "205" -> {
                launch {
                    // On success the returned key goes to SetLoginPwdActivity and this screen
                    // closes. The 206/210 branch below leaves this screen open.
                    val result = ServerApi.registerAppSubmit(phone, code, cityCode!!, smsType!!, true)
                    if (result.isSuccess) {
                        val bean = result.data!!
                        val intent = Intent(this@VerificationCodeActivity, SetLoginPwdActivity::class.java)
                        intent.putExtra("key", bean.key)
                        intent.putExtra("phone", phone)
                        intent.putExtra("smsType", smsType)
                        intent.putExtra("cityCode", cityCode)
                        startActivity(intent)
                        finish()
                    }
                }
            }
            "206", "210" -> {
                launch {
                    val result = ServerApi.validateResetCode(phone, code, smsType!!, true)
                    if (result.isSuccess) {
                        val bean = result.data!!
                        // 206 continues to setting a new login password; 210 continues to setting
                        // a new payment password.
                        if (smsType == "206") {
                            val intent = Intent(this@VerificationCodeActivity, SetNewLoginPwdActivity::class.java)
                            intent.putExtra("key", bean.key)
                            intent.putExtra("phone", phone)
                            intent.putExtra("smsType", smsType)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@VerificationCodeActivity, SetNewPaymentPwdActivity::class.java)
                            intent.putExtra("key", bean.key)
                            intent.putExtra("phone", phone)
                            intent.putExtra("smsType", smsType)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // The base handler runs first, then the two buttons of this screen are routed.
        super.onClick(v)
        when (v) {
            UI_GenRegisterSms -> {
                sendSmsCode()
            }
            UI_VerificationSMSCode -> {
                verifyCode()
            }
        }
    }

    override fun getMainLayoutId(): Int? {
        return R.layout.activity_verification_code
    }

    override fun initViews() {

        // Without a phone extra nothing is set up: no countdown, no click listeners and no input
        // watching.
        val phone = intent.getStringExtra("phone")
        if (phone != null) {
            this.phone = phone
            this.smsType = intent.getStringExtra("type")
            this.cityCode = intent.getStringExtra("cityCode")
            UI_Phone.text = "验证码已发送到手机号：${this.phone}"
            // The countdown starts at once because arriving here means a code has already been
            // sent.
            startCountdown()
            UI_GenRegisterSms.setOnClickListener(this)
            UI_VerificationSMSCode.setOnClickListener(this)

            // Each entry in views pairs a view with a check on it, and results holds that check's
            // latest outcome at the same index. The submit button starts enabled only if every
            // stored result is true.
            val viewFilter = ViewFilter<View>()
            viewFilter.addView(UI_InputCode)
            UI_VerificationSMSCode.isEnabled = viewFilter.results.all { it }
            viewFilter.views.forEachIndexed { index, pair ->
                when (val view = pair.first) {
                    is TextView -> {
                        view.addTextChangedListener(object : TextWatcher {

                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun afterTextChanged(s: Editable?) {
                                // Re-runs this view's check after each edit, stores it in its
                                // slot, and enables the submit button only when all slots are
                                // true.
                                viewFilter.results[index] = pair.second(pair.first)
                                UI_VerificationSMSCode.isEnabled = viewFilter.results.all { it }
                            }

                        })
                    }
                    is ProgressBar -> {
                        // Re-evaluates on touch and returns false, so the touch is not consumed
                        // and still reaches the view.
                        view.setOnTouchListener { _, _ ->
                            viewFilter.results[index] = pair.second(pair.first)
                            UI_VerificationSMSCode.isEnabled = viewFilter.results.all { it }
                            false
                        }
                    }
                }
            }
        }
    }
}
