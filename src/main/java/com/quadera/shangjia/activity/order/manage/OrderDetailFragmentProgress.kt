/*
 * Fetches an order's progress from the server and shows its items in a bottom dialog, marking the
 * first item flagged on as current; the close icon dismisses it.
 */
package com.quadera.shangjia.activity.order.manage

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.net.request.ServerApi
import com.quadera.shangjia.R

suspend fun OrderDetailFragment.showProgressDialog() {
	val progress = ServerApi.orderProgress(order.orderCode, false)
	// Only a failed call that also returned no data skips the dialog; a failed call that still
	// carries data goes on.
	if (!progress.isSuccess && progress.data == null) {
		return
	}
	// This is -1 when no item is on or when data or items is null.
	val currentIdx = progress.data?.items?.indexOfFirst { it.on } ?: -1
	val dialog = BottomDialog(requireActivity()).apply dialog@{
		setContentView(R.layout.dialog_order_progress)
		findViewById<RecyclerView>(R.id.UI_OrderProgresslRv).apply {
			layoutManager = LinearLayoutManager(requireActivity())
			adapter = OrderDetailFragment.OrderProgressAdapter(this@dialog, progress.data?.items, currentIdx)
		}
		findViewById<ImageView>(R.id.UI_Cancel).setOnClickListener { dismiss() }
	}
	dialog.show()
}
