/*
 * Lets the user set a six-character payment password after key, phone and smsType arrive as intent
 * extras, then sends them to the server and opens SettingActivity on success. initViews registers
 * the password field with a ViewFilter. It also gives each registered view a listener that re-runs
 * that view's check on text change or touch, keeping the confirm button enabled only while every
 * stored result is true. A click on that button leads to submitPayPwd, which checks the input
 * locally before the network call.
 */
package com.quadera.shangjia.activity.user.setting

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.net.request.ServerApi
import app.util.toast
import app.pay.ViewFilter
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import kotlinx.coroutines.launch

class SetNewPaymentPwdActivity : StaticActivity() {

    /**
     * Read lazily from the launching intent on first use; each is null if that extra was absent.
     */
    private val keyExtra by lazy { intent.getStringExtra("key") }
    private val phoneExtra by lazy { intent.getStringExtra("phone") }
    private val smsTypeExtra by lazy { intent.getStringExtra("smsType") }

    override fun getMainLayoutId(): Int? = R.layout.activity_set_new_payment_pwd

    override fun initViews() {

        findViewById<Button>(R.id.UI_Sure).setOnClickListener(this)

        val filter = ViewFilter<View>()
        filter.addView(findViewById<TextInputEditText>(R.id.UI_InputPwd))

        // The confirm button is enabled only while every registered check passes
        val sureButton: View? = findViewById<Button>(R.id.UI_Sure)
        // Sets the starting state from the results already stored, before any text change or touch
        // has re-run a check.
        sureButton?.isEnabled = filter.results.all { it }
        // The index ties each listener to its slot in filter.results, so views and results must
        // stay in the same order.
        filter.views.forEachIndexed { index, pair ->
            val first = pair.first
            if (first is TextView) {
                first.addTextChangedListener(InputWatcher(index, pair, filter, sureButton))
            } else if (first is ProgressBar) {
                first.setOnTouchListener(InputTouchListener(index, pair, filter, sureButton))
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            // Matched by identity against the button looked up by id, so other clicks only reach
            // the superclass handler.
            findViewById<Button>(R.id.UI_Sure) -> submitPayPwd()
        }
    }

    private fun submitPayPwd() {
        val pwdInput = findViewById<TextInputEditText>(R.id.UI_InputPwd)
        val payPwd = pwdInput.text?.toString()
        if (phoneExtra.isBlank()) {
            return
        }

        // Exactly six characters are required, so "12345" or "1234567" shows the hint and sends
        // nothing.
        if (payPwd == null || payPwd.length != 6) {
            toast("请设置6位支付密码")
            return
        }
        launch {
            val result = ServerApi.setPayPassword(phoneExtra, payPwd, keyExtra, smsTypeExtra, true)
            // A failed request ends silently here; only success shows the toast and opens
            // SettingActivity.
            if (!result.isSuccess) {
                return@launch
            }

            toast("支付密码修改成功")
            startActivity(Intent(this@SetNewPaymentPwdActivity, SettingActivity::class.java))
        }
    }

    // Re-runs the check at [index] and enables [sureButton] only if all checks pass
    internal class InputWatcher(
        private val index: Int,
        private val pair: Pair<View, (View) -> Boolean>,
        private val filter: ViewFilter<View>,
        private val sureButton: View?) : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
        override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
        override fun afterTextChanged(sequence: Editable?) {
            // Stores the fresh result for this view, then scans all results and disables the
            // button at the first false one; for example, results [true, false] leave it disabled
            // even if this check passed.
            filter.results[index] = pair.second.invoke(pair.first)

            for (result in filter.results) {
                if (!result) {
                    sureButton?.isEnabled = false
                    return
                }
            }
            sureButton?.isEnabled = true
        }
    }

    internal class InputTouchListener(
        private val index: Int,
        private val pair: Pair<View, (View) -> Boolean>,
        private val filter: ViewFilter<View>,
        private val sureButton: View?) : View.OnTouchListener {
        /**
         * Re-runs the check on every touch event and returns false, so the touch is not consumed
         * and the view still handles it as usual.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            filter.results[index] = pair.second.invoke(pair.first)

            for (result in filter.results) {
                if (!result) {
                    sureButton?.isEnabled = false
                    return false
                }
            }
            sureButton?.isEnabled = true

            return false
        }
    }
}
