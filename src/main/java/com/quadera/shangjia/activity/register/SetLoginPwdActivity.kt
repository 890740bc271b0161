/*
 * Lets a user who has passed phone verification choose a login password and finish registering.
 * initViews reads the city code from the launching intent and watches the password field through a
 * ViewFilter, so the register button is enabled only while every check holds. TextWatcherUpdater
 * or TouchListenerUpdater keeps that state current. A button click runs attemptRegister, which
 * checks the password and sends it to the server with the phone, key, SMS type and city code
 * extras. On success it stores the returned user and opens CompleteStoreInfoActivity.
 */
package com.quadera.shangjia.activity.register

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.pay.AlphanumericChecker
import app.pay.ViewFilter
import app.util.toast

import kotlinx.coroutines.launch

class SetLoginPwdActivity : StaticActivity() {

    private var cityCode: String? = null

    /**
     * The three extras are read on first use, after the intent is available; key and smsType are
     * unwrapped with !! when the request is built, so they must be present by then.
     */
    private val keyExtra by lazy { intent.getStringExtra("key") }
    private val smsTypeExtra by lazy { intent.getStringExtra("smsType") }
    private val phoneExtra by lazy { intent.getStringExtra("phone") }

    private fun attemptRegister() {
        val password = findViewById<TextInputEditText>(R.id.UI_InputLoginPwd).text?.toString()
        val phone = phoneExtra
        // Without a phone number there is nothing to register, so the click is ignored with no
        // toast.
        if (phone.isNullOrBlank()) {
            return
        }
        // The length test is strictly greater than 6, so seven characters pass and six show the
        // toast; the text must also pass AlphanumericChecker.
        if (findViewById<TextInputEditText>(R.id.UI_InputLoginPwd).length() > 6 && AlphanumericChecker.isAlphanumeric(
                password!!
            )
        ) {
            launch {
                val registerResponse =
                    ServerApi.setPwdAfterRegister(phone, keyExtra!!, password, cityCode!!, smsTypeExtra!!, true)
                // A failed response, or one with no data, does nothing visible and the user stays
                // on this screen.
                if (registerResponse.isSuccess) {
                    registerResponse.data?.let {
                        UserRepository.saveUser(
                            it.userinfo.id, phone,
                            it.userinfo.merchant_name, it.token, it.userinfo.adcode,
                            it.userinfo.area.citycode
                        )
                        this@SetLoginPwdActivity.apply {
                            startActivity(Intent(this, CompleteStoreInfoActivity::class.java).apply {
                                // Clearing the task removes the registration screens from the back
                                // stack, so Back from the store-info screen does not return here.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                        }
                    }
                }
            }
        } else {
            // error
            toast("请设置6位以上字母和数字组合")
        }
    }

    override fun getMainLayoutId(): Int = R.layout.activity_set_login_pwd

    override fun onClick(p0: View?) {
        super.onClick(p0)
        if (p0 == findViewById<Button>(R.id.UI_RegisterAndLogin)) {
            attemptRegister()
        }
    }

    override fun initViews() {
        // The cityCode extra is required, because a missing one throws here while the views are
        // set up.
        cityCode = intent.getStringExtra("cityCode")!!

        findViewById<Button>(R.id.UI_RegisterAndLogin).setOnClickListener(this)
        ViewFilter<View>().apply {
            addView(findViewById<TextInputEditText>(R.id.UI_InputLoginPwd))
        }.let {
            val view = findViewById<Button>(R.id.UI_RegisterAndLogin)
            // The button is enabled only when every check passes
            run check@{
                // Sets the starting state: the button is disabled if any stored result is false,
                // and enabled when all are true or the list is empty.
                for (i in it.results) {
                    if (!i) {
                        view?.isEnabled = false
                        return@check
                    }
                }
                view?.isEnabled = true
            }
            // Each watched view gets an updater holding its index into the shared results list;
            // text views are re-checked after every edit and progress bars on every touch.
            it.views.forEachIndexed { index, pair ->
                when (val updatingView = pair.first) {
                    is TextView -> updatingView.addTextChangedListener(
                        TextWatcherUpdater(
                            index,
                            pair,
                            it,
                            view
                        )
                    )
                    is ProgressBar -> updatingView.setOnTouchListener(
                        TouchListenerUpdater(
                            index,
                            pair,
                            it,
                            view
                        )
                    )
                }
            }
        }
    }
}
