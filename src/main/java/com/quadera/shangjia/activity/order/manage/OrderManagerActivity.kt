/*
 * Hosts the order lists. Four tabs each swap in an OrderManagerFragment built with a status tag,
 * and the list for tag 0 is shown on start. The back icon calls back handling, and the action-bar
 * end button opens order search.
 */
package com.quadera.shangjia.activity.order.manage

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

class OrderManagerActivity : StaticActivity() {

	/**
	 * Replaces whatever is in the root container, so each tab change builds a fresh list.
	 * commitAllowingStateLoss lets this run even after the activity's state is saved.
	 */
	private fun showOrderList(tag: Int) {
		supportFragmentManager
		.beginTransaction()
		.replace(R.id.UI_RootFragment, OrderManagerFragment(tag))
		.commitAllowingStateLoss()
	}

	override fun onClick(v: View?) {
		when(v) {
			// Views are matched by comparing the clicked view with the one found by id.
			findViewById<ImageView>(R.id.UI_ActionBar_Back) ->
			onBackPressed()
			findViewById<TextView>(R.id.UI_ActionBar_End) ->
			startActivity(Intent(this, OrderSearchActivity::class.java))
		}
	}

	override fun inflateActionBar(): View {
		return View.inflate(this, R.layout.action_bar_extend, null)
	}

	override fun getTitleText(): String = "我的订单"

	override fun getMainLayoutId(): Int = R.layout.activity_order_manager

	override fun initViews() {
		findViewById<TextView>(R.id.UI_ActionBar_End)
			.setBackgroundResource(R.drawable.order_search_icon)
		findViewById<TextView>(R.id.UI_ActionBar_End).setOnClickListener(this)
		findViewById<TabLayout>(R.id.UI_OrderManagerTab).apply {
			addTab(newTab().setText("全部"))
			addTab(newTab().setText("进行中"))
			addTab(newTab().setText("完成单"))
			addTab(newTab().setText("已取消"))
			addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
				// Tapping the current tab again leaves the shown list as it is.
				override fun onTabReselected(tab: TabLayout.Tab?) {

				}

				override fun onTabUnselected(tab: TabLayout.Tab?) {

				}

				override fun onTabSelected(tab: TabLayout.Tab?) {
					// Tab positions do not map to tags in order: position 0 gives 0, 1 gives 8, 2
					// gives 6 and 3 gives 7.
					when(findViewById<TabLayout>(R.id.UI_OrderManagerTab).selectedTabPosition) {
						0 -> showOrderList(0)
						1 -> showOrderList(8)
						2 -> showOrderList(6)
						3 -> showOrderList(7)
					}
				}
			})
		}
		showOrderList(0)
	}
}
