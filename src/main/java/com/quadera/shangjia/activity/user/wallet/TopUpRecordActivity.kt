/*
 * Shows a titled screen whose UI_Fragment container holds a RecordFragment created with argument
 * 2, added through commitAllowingStateLoss so the transaction does not throw after state is saved.
 */
package com.quadera.shangjia.activity.user.wallet

import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

class TopUpRecordActivity : StaticActivity() {
    override fun getMainLayoutId() = R.layout.activity_wallet_top_up_record
    override fun getTitleText() = "充值记录"
    override fun initViews() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.UI_Fragment, RecordFragment(2))
                .commitAllowingStateLoss()
    }
}
