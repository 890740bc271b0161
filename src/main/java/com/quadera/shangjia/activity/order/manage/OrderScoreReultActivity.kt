/*
 * Confirmation page shown after a score is submitted. Its single button runs the same back
 * handling as the back key.
 */
package com.quadera.shangjia.activity.order.manage

import android.view.View
import android.widget.Button
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

class OrderScoreReultActivity : StaticActivity() {

	override fun getTitleText(): String = "评价订单"

	override fun getMainLayoutId(): Int = R.layout.activity_score_result

	override fun initViews() {
		findViewById<Button>(R.id.UI_know).setOnClickListener(object : View.OnClickListener{
			override fun onClick(v: View?) {
				onBackPressed()
			}
		})
	}
}
