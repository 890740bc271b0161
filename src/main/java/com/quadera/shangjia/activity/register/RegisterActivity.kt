/*
 * Registration screen that takes a phone number and the user's agreement, then asks the server for
 * a captcha. initViews reads the region extras and registers the phone field with a ViewFilter.
 * Per-view listeners keep the filter's results up to date, and they enable the code button only
 * while every result is true. A click on that button runs requestVerificationCode, which checks
 * the input, calls sendCaptcha in a coroutine and opens the next screen according to the result.
 * adCode goes as "cityCode" to both follow-up screens.
 */
package com.quadera.shangjia.activity.register

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import app.net.request.ServerApi
import app.net.request.UrlProvider
import app.pay.ViewFilter
import app.util.addPhoneTextWatcher
import app.util.toast
import app.util.trimSpace
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.lib.activity.WebViewActivity
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.forgotpwd.ForgotPwdActivity
import com.quadera.shangjia.activity.login.LoginActivity
import com.quadera.shangjia.activity.login.PictureCodeActivity
import kotlinx.coroutines.launch

class RegisterActivity:StaticActivity() {

    /**
     * Shown in the region label, which reads "null" when the extra is missing.
     */
    var adName:String? = null
    /**
     * Forwarded unchanged as the "cityCode" extra and never read otherwise.
     */
    var adCode:String? = null

    /**
     * The same value is passed to sendCaptcha and as the "type" extra to both follow-up
     * screens.
     */
    private val registerType = "205"

    override fun getMainLayoutId(): Int? {
        return R.layout.activity_register
    }

    override fun initViews() {
        adName = intent.getStringExtra("adName")
        adCode = intent.getStringExtra("adCode")
        val editText = findViewById<TextInputEditText>(R.id.UI_InputPhone)
        editText.addPhoneTextWatcher()
        val registerCity = findViewById<TextView>(R.id.UI_RegisterAdCode)
        registerCity.text = "已选择区域：$adName"
        findViewById<Button>(R.id.UI_GetVerificationCode).setOnClickListener(this)

        val viewFilter = ViewFilter<View>()

        // PhoneLengthValidator is the check for the phone field, so its result sits at this view's
        // index in results.
        viewFilter.addView(findViewById<TextInputEditText>(R.id.UI_InputPhone), PhoneLengthValidator)
        val codeButton = findViewById<Button>(R.id.UI_GetVerificationCode)
        // the button is enabled only while every registered view passes its check
        val enable = viewFilter.results.all { it }
        codeButton?.isEnabled = enable
        // The listener depends on the view's kind: TextViews, including the phone field, re-check
        // after every edit, and ProgressBars re-check on touch. Views of any other kind get no
        // listener, so their result keeps whatever value it has.
        viewFilter.views.forEachIndexed { index, pair ->
            val view = pair.first
            if(view is TextView){
                // The index ties this watcher to the same slot in results that views uses for this
                // view.
                view.addTextChangedListener(PhoneTextWatcher(index, pair, viewFilter, codeButton))
            }else if(view is ProgressBar){
                view.setOnTouchListener(PhoneTouchListener(index, pair, viewFilter, codeButton))
            }
        }
        findViewById<TextView>(R.id.UI_Agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.UI_PrivacyAgreement).setOnClickListener(this)
    }

    /**
     * Re-runs the stored check on its view after each edit and writes the outcome to its slot. It
     * then enables the button only when all slots are true. The before and on-change callbacks do
     * nothing.
     */
    class PhoneTextWatcher(private val index:Int, private val pair:Pair<View, (View) -> Boolean>, private val filter:ViewFilter<View>, private val button:View?):
        TextWatcher{
        override fun afterTextChanged(p0: Editable?) {
            filter.results[index] = pair.second.invoke(pair.first)
            button?.isEnabled = filter.results.all { it }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

    }

    /**
     * Does the same re-check on every touch event. It returns false, so the touch is not consumed
     * and the view still handles it.
     */
    class PhoneTouchListener(private val index: Int, private val pair:Pair<View, (View) -> Boolean>, private val filter:ViewFilter<View>, private val button:View?):View.OnTouchListener{
        override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
            filter.results[index] = pair.second.invoke(pair.first)
            button?.isEnabled = filter.results.all { it }
            return false
        }

    }

    /**
     * The check passes only when trimSpace gives exactly 11 characters, so 10 or 12 fail. The cast
     * throws for any view that is not a TextView.
     */
    object PhoneLengthValidator:(View)->Boolean{
        override fun invoke(v: View): Boolean {
            return (v as TextView).isPhoneLengthValid()
        }

        private fun TextView.isPhoneLengthValid():Boolean{
            return trimSpace().length == 11
        }
    }

    /**
     * Each branch matches the clicked view by comparing it with a fresh findViewById lookup.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if(v == findViewById<Button>(R.id.UI_GetVerificationCode)){
            requestVerificationCode()
        }else if(v == findViewById<TextView>(R.id.UI_Agreement)){
            // Both agreement links open WebViewActivity with a title and a url extra.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", getString(R.string.serviceProtocol))
            intent.putExtra("url", UrlProvider.agreementUrl)
            startActivity(intent)
        }else if(v == findViewById<TextView>(R.id.UI_PrivacyAgreement)){
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", getString(R.string.privacyPolicy))
            intent.putExtra("url", UrlProvider.privacyAgreementUrl)
            startActivity(intent)
        }
    }

    /**
     * 如果账号存在充值密码，否则正常进入输入验证码界面
     */
    private fun requestVerificationCode(){
        // The length rule is checked again here, then the agreement box. Either failure shows a
        // toast and sends no request.
        val phone = findViewById<TextInputEditText>(R.id.UI_InputPhone).trimSpace()
        if(phone.length != 11){
            toast("请输入正确的手机号")
            return
        }
        val box = findViewById<CheckBox>(R.id.UI_AgreementCheckBox)
        if(!box.isChecked){
            toast(getString(R.string.check_agreement_url))
            return
        }
        //如果账号已存在则提升用户修改密码
        launch {
            val result = ServerApi.sendCaptcha(phone, registerType, null, null, true)
            if(result.isSuccess){
                val intent = Intent(this@RegisterActivity, VerificationCodeActivity::class.java)
                intent.putExtra("phone", phone)
                intent.putExtra("type", registerType)
                intent.putExtra("cityCode", adCode)
                startActivity(intent)
            }else{
                val errorCode = result.errorCode
                // Error 20003 leads to the account-exists dialog and 20001 to the picture-code
                // screen. Any other error shows nothing here.
                if(errorCode == 20003){
                    showAccountExistsDialog()
                }else if(errorCode == 20001){
                    openPictureCodeWithPhone(phone)
                }
            }
        }

    }

    /**
     * Passes the same phone, type and cityCode extras as the successful path.
     */
    private fun openPictureCodeWithPhone(phone:String?){
        val intent = Intent(this, PictureCodeActivity::class.java)
        intent.putExtra("phone", phone)
        intent.putExtra("type", registerType)
        intent.putExtra("cityCode", adCode)
        startActivity(intent)
    }

    private fun showAccountExistsDialog(){
        val dialog = ConfirmDialog(this)
        dialog.setTitleText("提醒")
        dialog.setContent("此帐号已注册，请前往登录")
        dialog.setLeftButton("忘记密码"){
            // Each button closes the dialog before it navigates.
            dismiss()
            startActivity(Intent(this@RegisterActivity, ForgotPwdActivity::class.java))
        }
        dialog.setRightButton("前往登录"){
            dismiss()
            val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing task's activities, so going back from
            // login cannot return to this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        dialog.show()
    }
}
