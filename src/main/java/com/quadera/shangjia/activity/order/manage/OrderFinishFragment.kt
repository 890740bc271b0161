/*
 * Reuses the parent order detail fragment's behaviour but inflates the finished-order layout.
 */
package com.quadera.shangjia.activity.order.manage

import com.quadera.shangjia.R

class OrderFinishFragment : OrderDetailFragment() {

	override fun getLayoutId(): Int {
		return R.layout.fragment_order_finish
	}

	override fun onDestroyView() {
		super.onDestroyView()

	}
}
