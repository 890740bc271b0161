/*
 * Shows the payment success screen. Its one action, the back-home button, only finishes this
 * activity and returns to whatever screen is below it.
 */
package com.quadera.shangjia.activity.order.add

import android.view.View
import android.widget.Button
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

class PayResultActivity : StaticActivity() {
    override fun getMainLayoutId(): Int = R.layout.activity_pay_result

    override fun initViews() {
        findViewById<Button>(R.id.UI_BackHomePage).setOnClickListener(this)
    }

    override fun getTitleText(): String = "支付成功"

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == findViewById<Button>(R.id.UI_BackHomePage)) {
            finish()
        }
    }
}
