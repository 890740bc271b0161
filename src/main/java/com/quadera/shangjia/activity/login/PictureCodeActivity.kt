/*
 * Shows a server-supplied image captcha for the phone and type passed in the Intent, and sends the
 * typed code to the server to request a verification code. loadPicCode fetches the image together
 * with a token, and checkPicCode sends that token with the code, so each refresh replaces both. A
 * ViewFilter keeps one Boolean per watched view, and the check button is enabled only while none
 * is false. On success the next step depends on type: some types open VerificationCodeActivity and
 * finish, and one returns the code to the caller. initViews wires nothing unless the Intent
 * carried both phone and type.
 */
package com.quadera.shangjia.activity.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.pay.ViewFilter
import app.util.ScaleUtils
import app.util.base64ToBitmap
import app.util.toast
import app.util.toSizeSpan
import app.net.request.ServerApi
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.register.VerificationCodeActivity
import kotlinx.coroutines.launch

class PictureCodeActivity : StaticActivity() {
    override fun getMainLayoutId(): Int? {
        return R.layout.activity_pic_code

    }

    /**
     * Read from the launching Intent in initViews; cityCode may stay null and is only forwarded
     * for type 205.
     */
    private var phone: String? = null
    private var type: String? = null
    private var cityCode: String? = null
    /**
     * Stays null until an image has loaded and is replaced by every successful reload.
     */
    private var token: String? = null

    override fun initViews() {
        phone = intent.getStringExtra("phone")
        type = intent.getStringExtra("type")
        cityCode = intent.getStringExtra("cityCode")
        // Returning here leaves the buttons without listeners and loads no image, which is what
        // lets checkPicCode use phone!! and type!! later.
        if (phone.isNullOrBlank()) {
            return
        }

        if (type.isNullOrBlank()) {
            return
        }

        // views holds pairs of a view and its check; results holds one Boolean per pair at the
        // same index, written by the listeners below.
        ViewFilter<View>().also { vf ->
            var viewCheckPicCode: View? = null
            vf.addView(findViewById<TextInputEditText>(R.id.UI_InputPicCode))

            viewCheckPicCode = findViewById<Button>(R.id.UI_CheckPicCode)

            viewCheckPicCode.apply {
                // Sets the button's initial state from the current results: disabled if any is
                // false, otherwise enabled, which includes an empty results list.
                var filterResult = true
                vf.results.forEach {
                    if (!it) {
                        viewCheckPicCode?.isEnabled = false
                        filterResult = false
                        return@forEach
                    }
                }
                if (filterResult) {
                    viewCheckPicCode?.isEnabled = true
                }
            }

            // After each edit a text field re-runs its own check, stores the result at its index,
            // then recomputes the button state over all results.
            vf.views.forEachIndexed { i, pair ->
                when (pair.first) {
                    is TextView -> {
                        (pair.first as TextView).addTextChangedListener(object : TextWatcher {
                            override fun afterTextChanged(s: Editable?) {
                                vf.results[i] = pair.second.invoke(pair.first)
                                var hasFalse = false
                                vf.results.forEach {
                                    if (!it) {
                                        viewCheckPicCode?.isEnabled = false
                                        hasFalse = true
                                        return@forEach
                                    }
                                }
                                if (!hasFalse) {
                                    viewCheckPicCode?.isEnabled = true
                                }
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
                                start: Int,
                                before: Int,
                                count: Int
                            ) {
                            }

                        })
                    }
                    is ProgressBar -> {
                        (pair.first as ProgressBar).setOnTouchListener { v, event ->
                            vf.results[i] = pair.second.invoke(pair.first)
                            var hasFalse = false
                            vf.results.forEach {
                                if (!it) {
                                    viewCheckPicCode?.isEnabled = false
                                    hasFalse = true
                                    return@forEach
                                }
                            }
                            if (!hasFalse) {
                                viewCheckPicCode?.isEnabled = true
                            }
                            // Returning false leaves the touch unconsumed, so the progress bar
                            // still handles it as usual.
                            return@setOnTouchListener false
                        }
                    }
                }
            }
        }

        // Both views route through onClick, which matches the clicked view against fresh
        // findViewById lookups.
        findViewById<TextView>(R.id.UI_RefreshPic).setOnClickListener(this)
        findViewById<Button>(R.id.UI_CheckPicCode).setOnClickListener(this)

        // The hint carries a size span from ScaleUtils.scaleInt(16) rather than relying on the
        // field's own text size.
        findViewById<TextInputEditText>(R.id.UI_InputPicCode).hint =
            "请输入图形验证码".toSizeSpan(ScaleUtils.scaleInt(16))
        // The first image is requested as soon as the screen is set up.
        loadPicCode()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.UI_RefreshPic) -> {
                loadPicCode()
            }
            findViewById<Button>(R.id.UI_CheckPicCode) -> {
                checkPicCode()
            }
        }
    }

    private fun checkPicCode() {
        val picCode = findViewById<TextInputEditText>(R.id.UI_InputPicCode).text?.toString()
        // A blank entry only shows a toast and sends no request, even when the button is enabled.
        if (picCode.isNullOrBlank()) {
            toast("请输入图形验证码")
        } else {
            launch {
                // Before an image has loaded the token is null; the server then refuses the code
                // (20015) and a new image is loaded below.
                val result =
                    ServerApi.sendCaptcha(phone!!, type!!, picCode, token, isShowLoading = true)
                if (result.isSuccess()) {
                    // After a successful send, any type other than the four listed below does
                    // nothing and the screen stays open.
                    when (type) {
                        "205" -> {
                            // Type 205 also forwards cityCode; this screen finishes so that Back
                            // from the next screen skips it.
                            Intent(
                                this@PictureCodeActivity,
                                VerificationCodeActivity::class.java
                            ).apply {
                                putExtra("phone", phone)
                                putExtra("type", this@PictureCodeActivity.type)
                                putExtra("cityCode", cityCode)
                            }.also {
                                this@PictureCodeActivity.startActivity(it)
                                this@PictureCodeActivity.finish()
                            }
                        }
                        "206", "210" -> {
                            // Types 206 and 210 forward only phone and type.
                            Intent(
                                this@PictureCodeActivity,
                                VerificationCodeActivity::class.java
                            ).apply {
                                putExtra("phone", phone)
                                putExtra("type", this@PictureCodeActivity.type)
                            }.also {
                                this@PictureCodeActivity.startActivity(it)
                                this@PictureCodeActivity.finish()
                            }
                        }
                        "207" -> {
                            // Type 207 hands the typed code back to the caller as imgCode, put
                            // into this activity's own Intent, with RESULT_OK.
                            setResult(
                                Activity.RESULT_OK,
                                this@PictureCodeActivity.intent.putExtra("imgCode", picCode)
                            )
                            finish()
                        }

                    }
                } else {
                    // 错误码20015时重新获取图形验证码
                    if (result.getErrorCode() == 20015) {
                        // Any other error code keeps the current image and token.
                        loadPicCode()
                    }
                }
            }
        }
    }

    private fun loadPicCode() {
        launch {
            val result = ServerApi.getImgCaptcha(isShowLoading = true)
            // A failed or empty response leaves the previous image and token in place, so the next
            // check still sends the old token.
            if (result.isSuccess() && result.getData() != null) {
                // The image arrives as Base64 text and is decoded to a Bitmap; the token from the
                // same response is stored right after it.
                findViewById<ImageView>(R.id.UI_PicCode).setImageBitmap(result.getData()?.base64?.base64ToBitmap())
                token = result.getData()?.token
            }
        }
    }

}
