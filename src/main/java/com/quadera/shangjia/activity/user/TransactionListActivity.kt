/*
 * Shows transactions in three tabs for consumption, recharge and refund, each filled by a
 * RecordFragment for a numeric type.
 */
package com.quadera.shangjia.activity.user

import com.google.android.material.tabs.TabLayout
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.user.wallet.RecordFragment

class TransactionListActivity : StaticActivity() {

    override fun getTitleText(): String {
        return "交易明细"
    }

    override fun getMainLayoutId(): Int = R.layout.activity_transaction_list

    override fun initViews() {
        findViewById<TabLayout>(R.id.UI_Tab).apply {
            addTab(newTab().setText("消费记录"))
            addTab(newTab().setText("充值记录"))
            addTab(newTab().setText("退款记录"))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: TabLayout.Tab?) {
                }

                override fun onTabUnselected(p0: TabLayout.Tab?) {
                }

                override fun onTabSelected(p0: TabLayout.Tab?) {
                    // The type is the tab position plus one, so the third tab, at position 2,
                    // loads type 3.
                    loadRecords(this@TransactionListActivity.findViewById<TabLayout>(R.id.UI_Tab).selectedTabPosition + 1)
                }

            })
        }
        // The listener is added after the tabs, so the first tab's initial selection is not
        // reported; type 1 is loaded here to match it.
        loadRecords(1)
    }

    private fun loadRecords(type: Int) {
        // Each call replaces the fragment in the frame rather than stacking it, and
        // commitAllowingStateLoss lets the commit go through even after the activity state is
        // saved.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.UI_FrameLayout, RecordFragment(type))
                .commitAllowingStateLoss()
    }
}
