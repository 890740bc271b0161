/*
 * Resets the login password after forgot-password verification, then signs the user in. initViews
 * reads the key, phone and smsType extras, and keeps the confirm button enabled only while every
 * field watched by a ViewFilter passes its check. Tapping confirm runs submit, which validates
 * both entries, calls resetPwd, saves the returned token and user info, then opens the main screen
 * or the store-info screen on a cleared task.
 */
package com.quadera.shangjia.activity.forgotpwd

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.register.CompleteStoreInfoActivity

import app.util.toast
import app.pay.AlphanumericChecker
import app.pay.ViewFilter
import app.data.repo.UserRepository
import app.net.request.ServerApi

import kotlinx.android.synthetic.main.activity_forgot_pwd_set.*
import kotlinx.coroutines.launch

//忘记密码->重置登录密码
class SetNewLoginPwdActivity : StaticActivity() {
    /**
     * Set from intent extras in initViews and read by submit, so submit must not run before
     * initViews.
     */
    private lateinit var key: String
    private lateinit var phone: String
    private lateinit var smsType: String

    private fun submit() {
        val pwd1 = UI_SetLoginPwd.text!!.toString()
        val pwd2 = UI_CheckLoginPwd?.text.toString()

        // The length test needs more than six characters, so a seven-character mix of letters and
        // digits is the shortest password accepted.
        if (pwd1.length <= 6 || !AlphanumericChecker.isAlphanumeric(pwd1)) {
            toast("请设置6位以上字母和数字组合")
            return
        }

        // Only the length of the second entry is checked here; the equality check below covers its
        // content.
        if (pwd2.length <= 6) {
            toast("请再次输入新密码")
            return
        }

        if (pwd1 != pwd2) {
            toast("两次密码输入不一致")
            return
        }

        launch {
            showLoadingDialog()
            val result = ServerApi.resetPwd(smsType, phone, key, pwd1, pwd2, false)
            // If the call fails or returns no data, this block does nothing more, and the
            // completion handler only dismisses the loading dialog.
            if (result.isSuccess && result.data != null) {
                val bean = result.data!!
                //更新token
                UserRepository.saveUser(
                    bean.userinfo.id, phone,
                    bean.userinfo.merchant_name, bean.token,
                    bean.userinfo.adcode, bean.userinfo.area.citycode
                )
                //获取用户信息
                val storeInfoResult = ServerApi.setSellerInfo(false)
                //判断是否完善信息
                if (storeInfoResult.isSuccess) { //已完善资料
                    //2、显示功能界面
                    val intent = Intent(this@SetNewLoginPwdActivity, MainActivity::class.java)
                    // CLEAR_TASK empties the existing task, so Back cannot return to the reset
                    // flow.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                } else {//未完善信息
                    // Any failed setSellerInfo, not just incomplete store data, leads to this
                    // screen.
                    val intent = Intent(this@SetNewLoginPwdActivity, CompleteStoreInfoActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }.invokeOnCompletion {
            // Runs when the coroutine ends for any reason, including an exception or cancellation,
            // so the dialog shown at the start of the block is closed.
            dismissLoadingDialog()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            UI_Sure -> {
                submit()
            }
        }
    }

    override fun getMainLayoutId(): Int = R.layout.activity_forgot_pwd_set

    override fun initViews() {
        // The !! throws if an extra is missing, so callers must pass all three strings.
        key = intent.getStringExtra("key")!!
        phone = intent.getStringExtra("phone")!!
        smsType = intent.getStringExtra("smsType")!!

        val filter = ViewFilter<View>()
        filter.addView(UI_SetLoginPwd)
        filter.addView(UI_CheckLoginPwd)

        val sureButton: View? = UI_Sure
        //filter里的所有检测view是否通过，，通过设置按钮可用
        sureButton?.isEnabled = filter.results.all { it }
        //当每个view的内容发生变化的时候，，，更新其对应filter的结果集里对应的值
        filter.views.forEachIndexed { index, pair ->
            val view = pair.first
            if (view is TextView) {
                view.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The code treats results as parallel to views, so each index is
                        // re-checked with its own predicate after every edit, and the button is
                        // updated from all results.
                        filter.results[index] = pair.second(pair.first)
                        sureButton?.isEnabled = filter.results.all { it }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            } else if (view is ProgressBar) {
                view.setOnTouchListener { _, _ ->
                    filter.results[index] = pair.second(pair.first)
                    sureButton?.isEnabled = filter.results.all { it }
                    // Returning false leaves the touch unconsumed, so the bar still handles it
                    // normally.
                    false
                }
            }
        }
        UI_Sure.setOnClickListener(this)
    }
}
