/*
 * Password login screen: it prefills the stored phone number, keeps the login button enabled only
 * while the input checks pass, and on click validates the input before calling the server login in
 * a coroutine. Each check is registered with ViewFilter and re-run by a text watcher, or by a
 * touch listener for a ProgressBar, which writes its result at that view's index and then
 * recomputes the button state. A successful login saves the user through UserRepository and hands
 * control back to LoginActivity through checkLoginState. The progress dialog is dismissed in
 * invokeOnCompletion, so it closes however the request ends.
 */
package com.quadera.shangjia.activity.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quadera.lib.activity.StaticFragment
import com.quadera.lib.activity.WebViewActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.forgotpwd.ForgotPwdActivity
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.data.repo.UserRepository
import app.util.addPhoneTextWatcher
import app.util.formatPhone
import app.util.hideSoftInput
import app.util.toast
import app.util.trimSpace
import app.pay.ViewFilter
import kotlinx.android.synthetic.main.fragment_pwd_login.*
import kotlinx.coroutines.launch

class PwdLoginFragment : StaticFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_pwd_login

    override fun initView() {
        UI_InputPhone.addPhoneTextWatcher()

        // Prefill happens only when a non-blank phone is stored, and focus then jumps to the
        // password field.
        val phoneNum = UserRepository.instance.getUser().userPhone
        if (!phoneNum.isNullOrBlank()) {
            UI_InputPhone.setText(phoneNum.formatPhone())
            UI_InputPwd.requestFocus()
        }

        // The watchers are attached only after the prefill's setText, so that text does not update
        // results through them.
        val viewFilter = ViewFilter<View>()
        // The phone check uses the length after trimSpace(), the same value doLogin tests, so the
        // button and the click validation apply the same 11-character rule.
        viewFilter.addView(UI_InputPhone) { (it as TextView).trimSpace().length == 11 }
        viewFilter.addView(UI_InputPwd)
        // the login button is enabled only while every registered field passes its check
        val loginButton: View? = UI_Login
        // The starting button state comes from whatever results ViewFilter holds before any edit.
        var enabled = true
        viewFilter.results.forEach {
            if (!it) enabled = false
        }
        loginButton?.isEnabled = enabled
        // Each registered view gets a listener based on its type, and views of any other type get
        // none.
        viewFilter.views.forEachIndexed { index, pair ->
            when (pair.first) {
                is TextView -> {
                    (pair.first as TextView).addTextChangedListener(object :
                        TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // The index from forEachIndexed addresses the same slot in
                            // results, so views and results must stay in registration order.
                            viewFilter.results[index] = pair.second.invoke(pair.first)
                            var allValid = true
                            viewFilter.results.forEach {
                                if (!it) allValid = false
                            }
                            loginButton?.isEnabled = allValid
                        }

                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int, before: Int, count: Int
                        ) {

                        }

                    })
                }
                is ProgressBar -> {
                    (pair.first as ProgressBar).setOnTouchListener { v, event ->
                        viewFilter.results[index] = pair.second.invoke(pair.first)
                        var allValid = true
                        viewFilter.results.forEach {
                            if (!it) allValid = false
                        }
                        loginButton?.isEnabled = allValid
                        // Returning false leaves the touch unconsumed, so the ProgressBar still
                        // handles it normally.
                        return@setOnTouchListener false
                    }
                }
            }
        }


        // The fragment is the shared click listener, and onClick dispatches by which view was
        // clicked.
        UI_Login.setOnClickListener(this)
        UI_ForgotPwd.setOnClickListener(this)
        UI_Agreement.setOnClickListener(this)
        UI_PrivacyAgreement.setOnClickListener(this)

    }

    fun openAgreement() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", getString(R.string.serviceAgreement))
        intent.putExtra("url", UrlProvider.agreementUrl)
        startActivity(intent)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_Login -> doLogin()
            UI_ForgotPwd -> startActivity(Intent(context,ForgotPwdActivity::class.java))
            UI_Agreement -> openAgreement()
            UI_PrivacyAgreement -> run {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("title", getString(R.string.privacyAgreement))
                intent.putExtra("url", UrlProvider.privacyAgreementUrl)
                startActivity(intent)
            }
        }
    }

    /**
     * The checks run in order: phone length, then password, then agreement box. The first one that
     * fails shows a toast and stops. For example, a 10-digit phone reports the phone error even if
     * the password is empty.
     */
    fun doLogin() {
        activity?.hideSoftInput()
        val phone = UI_InputPhone.trimSpace()
        val pwd = UI_InputPwd.text?.toString()
        when {
            phone.length != 11 -> {
                toast("请输入正确的手机号码")
            }
            pwd.isNullOrBlank() -> {
                toast("请输入密码")
            }
            !UI_AgreementCheckBox.isChecked -> {
                toast(getString(R.string.check_agreement_url))
            }
            else -> {
                launch {
                    showActivityDialog()
                    // pwd cannot be null here because the isNullOrBlank branch has already caught
                    // that case.
                    val res = ServerApi.login(phone, pwd!!, false)
                    // On failure or null data nothing else happens here apart from closing the
                    // dialog.
                    if (res.isSuccess && res.data != null) {
                        val bean = res.data!!
                        // The phone comes from the trimmed input, while the other fields come from
                        // the response.
                        UserRepository.instance.saveUser(
                            bean.userinfo.id,
                            phone,
                            bean.userinfo.merchant_name,
                            bean.token,
                            bean.userinfo.adcode,
                            bean.userinfo.area.citycode
                        )
                        (activity as LoginActivity).checkLoginState()
                    }
                }.invokeOnCompletion {
                    // This runs whether the coroutine completes normally, throws or is cancelled.
                    dismissActivityDialog()
                }
            }
        }
    }
}
