/*
 * Shows a login screen whose two tabs swap a password fragment and an SMS fragment in one
 * container, and whose register link opens CityActivity. checkLoginState is a suspend function, so
 * it must run inside a coroutine. It reads the stored user and does nothing without a token. With
 * a token, one server call decides between MainActivity and CompleteStoreInfoActivity, and either
 * way the task is cleared.
 */
package com.quadera.shangjia.activity.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.data.repo.UserRepository
import app.net.request.ServerApi
import com.google.android.material.tabs.TabLayout
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.register.CityActivity
import com.quadera.shangjia.activity.register.CompleteStoreInfoActivity

open class LoginActivity : StaticActivity() {
    override fun getMainLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
        findViewById<TabLayout>(R.id.UI_Tab).apply {
            addTab(newTab().setText("密码登录"))
            addTab(newTab().setText("短信登录"))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Tab positions are zero-based but showLoginFragment treats 1 as password, so
                    // position 0 gives 1 (PwdLoginFragment) and position 1 gives 2
                    // (SMSLoginFragment).
                    showLoginFragment(selectedTabPosition + 1)
                }
            })
        }

        // The first added tab is selected before the listener is attached, so the initial fragment
        // has to be shown explicitly here.
        showLoginFragment(1)
        findViewById<TextView>(R.id.UI_Register).setOnClickListener(this)
    }

    private fun showLoginFragment(index: Int) {
        // Any index other than 1 yields the SMS fragment. commitAllowingStateLoss does not throw
        // if state was already saved, though the change may then be lost.
        supportFragmentManager.beginTransaction()
            .replace(R.id.UI_Login_Container, if (index == 1) PwdLoginFragment() else SMSLoginFragment())
            .commitAllowingStateLoss()
    }

    /**
     * 检查当前的登录状态
     * 先从本地获取用户信息,如果有token则请求一次店铺信息接口
     * 要有店铺信息才是一个能真正用的用户
     */
    suspend fun checkLoginState() {
        val userRepository: UserRepository = UserRepository.instance
        val user = userRepository.getUser()
        if (user.token.isNullOrBlank()) {
            return
        }
        val resp = ServerApi.setSellerInfo(false)
        if (resp.isSuccess()) {
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the login
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } else {
            val intent = Intent(this, CompleteStoreInfoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<TextView>(R.id.UI_Register)) {
            startActivity(Intent(this, CityActivity::class.java))
        }
    }
}
