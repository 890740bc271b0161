/*
 * Drives a phone-number and SMS-code login screen. A ViewFilter holds a validity predicate per
 * input field, and the two listener classes recompute that field's entry on each change so the
 * login button is enabled only while every entry is true. Requesting a code validates the phone,
 * calls the captcha API and, on success, starts a 60-second countdown on the request button. The
 * picture-code screen is opened when that API returns 20001. Login requires a valid phone, a prior
 * successful code request (smsSent), a non-blank code and the agreement checkbox, then saves the
 * user and hands control back to LoginActivity.
 */
package com.quadera.shangjia.activity.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.quadera.lib.activity.StaticFragment
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R

import app.util.hideSoftInput
import app.util.addPhoneTextWatcher
import app.util.formatPhone
import app.util.toast
import app.util.trimSpace
import app.pay.ViewFilter
import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.net.request.UrlProvider

import kotlinx.android.synthetic.main.fragment_sms_login.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToLong

class SMSLoginFragment : StaticFragment() {

    /**
     * Set by validatePhone and doLogin from the input field; requestSmsCode relies on
     * validatePhone having filled it before using phone!!.
     */
    private var phone: String? = null
    /**
     * Only startCountdown sets this, so doLogin refuses to proceed until a code request has
     * succeeded at least once.
     */
    private var smsSent = false
    /**
     * Sent with the captcha request and forwarded to the picture-code screen as "type".
     */
    private val bizType = "207"

    override fun getLayoutId(): Int {
        return R.layout.fragment_sms_login
    }

    override fun initView() {
        UI_InputPhone.addPhoneTextWatcher()

        // Prefills a stored number and moves focus to the code field, so a returning user only
        // types the code.
        UserRepository.user.apply {
            if (!userPhone.isNullOrBlank()) {
                UI_InputPhone.setText(userPhone!!.formatPhone())
                UI_InputSms.requestFocus()
            }
        }
        // init ViewFilter
        val viewFilter = ViewFilter<TextView>()
        // Valid only when exactly 11 characters remain after spaces are removed, e.g. "138 0000
        // 0000" passes.
        viewFilter.addView(UI_InputPhone) { it.trimSpace().length == 11 }
        //不检查短信验证码
        viewFilter.addView(UI_InputSms)
        val button: View? = UI_Login
        // Sets the button's starting state from the current results, before any listener has
        // fired.
        button?.isEnabled = viewFilter.results.all { it }

        // Index i matches each view's slot in filter.results, which the listeners overwrite.
        viewFilter.views.forEachIndexed { i, v ->
            val view: View = v.first
            if (view is TextView) {
                view.addTextChangedListener(InputWatcher(i, v, viewFilter, button))
            } else if (view is ProgressBar) {
                view.setOnTouchListener(FieldTouchListener(i, v, viewFilter, button))
            }
        }
        UI_GenerateSms.setOnClickListener(this)
        UI_Login.setOnClickListener(this)
        UI_Agreement.setOnClickListener(this)
        UI_PrivacyAgreement.setOnClickListener(this)
    }

    private class InputWatcher constructor(
            private val index: Int,
            private val pair: Pair<TextView, (TextView) -> Boolean>, private val filter: ViewFilter<TextView>,
            private val view: View?) : TextWatcher {
        /**
         * Re-evaluates only this field's predicate, then enables the button only if every stored
         * result is true.
         */
        override fun afterTextChanged(s: Editable?) {
            filter.results[index] = pair.second.invoke(pair.first)
            if (filter.results.all { it }) {
                view?.isEnabled = true
            } else {
                view?.isEnabled = false
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    }

    private class FieldTouchListener(
            private val index: Int,
            private val pair: Pair<TextView, (TextView) -> Boolean>,
            private val filter: ViewFilter<TextView>, private val view: View?) : View.OnTouchListener {
        /**
         * Same recomputation as InputWatcher but triggered by touch; returning false leaves the
         * event unconsumed so the view still handles it.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            filter.results[index] = pair.second.invoke(pair.first)
            if (filter.results.all { it }) {
                view?.isEnabled = true
            } else {
                view?.isEnabled = false
            }
            return false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a successful return from the picture-code screen opened with request code
        // 100.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 100 && data != null) {
            data.getStringExtra("imgCode")!!
            if (validatePhone()) {
                startCountdown()
            }
        }
    }

    /**
     * Dispatches the four click listeners registered in initView.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == UI_GenerateSms) {
            requestSmsCode()
        } else if (v == UI_Login) {
            doLogin()
        } else if (v == UI_Agreement) {
            openUserAgreement()
        } else if (v == UI_PrivacyAgreement) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", getString(R.string.privacy_agreement_title))
            intent.putExtra("url", UrlProvider.privacyAgreementUrl)
            startActivity(intent)
        }
    }

    /**
     * The running Job is kept in the button's tag so a repeated call cancels the previous
     * countdown instead of running two.
     */
    fun startCountdown() {
        (UI_GenerateSms.tag as? Job)?.cancel()
        smsSent = true
        UI_GenerateSms.apply {
            isEnabled = false

            tag = launch {
                val from = 60 * 1000L
                val to = 0L
                val interval = 1000L
                // With from 60000 and to 0, remaining starts at 60000 ms and end is start plus
                // 60000.
                var remaining = abs(from - to)
                if (remaining != 0L) {
                    val start = System.currentTimeMillis()
                    val end = remaining + start
                    // tick until the end time, waking up on whole intervals
                    do {
                        val elapsed = System.currentTimeMillis() - start
                        if (from < to) {
                            UI_GenerateSms.text = "${((from + elapsed) / 1000f).roundToLong()}s重新获取"
                        } else if (from > to) {
                            // Shows seconds left, rounded: at 1500 ms elapsed this is 58.5, shown
                            // as "59s".
                            UI_GenerateSms.text = "${((from - elapsed) / 1000f).roundToLong()}s重新获取"
                        }
                        remaining = end - System.currentTimeMillis()
                        // Sleeps to the next whole-second boundary before end: with 58500 ms left
                        // it waits 500 ms; an exact multiple waits a full 1000 ms.
                        delay((remaining % interval).takeIf { it != 0L } ?: interval)
                    } while (remaining > 0L)
                }
                // Reached when the countdown ends, restoring the button's label and making it
                // clickable again.
                UI_GenerateSms.text = "获取验证码"
                UI_GenerateSms.isEnabled = true
            }

        }
    }

    fun openUserAgreement() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", getString(R.string.agreement_title))
        intent.putExtra("url", UrlProvider.agreementUrl)
        startActivity(intent)
    }

    fun requestSmsCode() {
        if (!validatePhone()) return
        launch {
            val result = ServerApi.sendCaptcha(phone!!, bizType, null, null, false)
            if (result.isSuccess) {
                startCountdown()
                toast("短信已发送，请注意查收")
            } else if (result.errorCode == 20001) {
                val intent = Intent(context, PictureCodeActivity::class.java)
                intent.putExtra("phone", phone)
                intent.putExtra("type", bizType)
                startActivityForResult(intent, 100, null)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops: phone, prior
     * code request, code, agreement.
     */
    fun doLogin() {
        activity?.let { it.hideSoftInput() }
        phone = UI_InputPhone.trimSpace()
        val sms = UI_InputSms.text?.toString()
        if (phone.isNullOrBlank() || phone?.length != 11) {
            toast("请输入正确的手机号码")
            return
        }
        if (!smsSent) {
            toast("请先获取验证码")
            return
        }
        if (sms.isNullOrBlank()) {
            toast("请输入密码")
            return
        } else if (!UI_AgreementCheckBox.isChecked) {

            toast(getString(R.string.check_agreement_url))
            return
        } else {
            launch {
                (activity as LoginActivity).showLoadingDialog()

                val result = ServerApi.sendLogin(phone!!, sms, false)
                // Only a success with data saves the user and asks LoginActivity to check login
                // state; other results show nothing here.
                if (result.isSuccess && result.data != null) {
                    val bean = result.data!!
                    UserRepository
                            .saveUser(bean.userinfo.id, phone!!,
                                    bean.userinfo.merchant_name,
                                    bean.token, bean.userinfo.adcode,
                                    bean.userinfo.area.citycode)
                    (activity as LoginActivity).checkLoginState()
                }
            }.invokeOnCompletion {
                (activity as? LoginActivity)?.apply {
                    dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Also stores the trimmed number in phone as a side effect, which requestSmsCode and
     * onActivityResult depend on.
     */
    fun validatePhone(): Boolean {
        phone = UI_InputPhone.trimSpace()
        if (phone.isNullOrBlank() || phone?.length != 11) {
            toast("请输入正确的手机号码")
            return false
        } else {
            return true
        }
    }

}
