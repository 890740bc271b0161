package com.quadera.shangjia.activity.order.manage

import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.BottomDialog
import app.net.request.ServerApi
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.OrderProgressBean

/**
 * Shows the order's progress timeline in a bottom dialog. Rows are loaded from the server before
 * the dialog is built.
 */
suspend fun OrderDetailFragment.showOrderProgress() {
	val progress = ServerApi.orderProgress(order.orderCode, false)
	// Returns only when the request failed and carried no data. A failed response that still has
	// data is shown.
	if (!progress.isSuccess && progress.data == null) {
		return
	}
	// -1 when no item is marked `on`, or when there are no items.
	val currentIdx = progress.data?.items?.indexOfFirst { it.on } ?: -1
	val dialog = BottomDialog(activityOf()).apply dialog@{
		setContentView(R.layout.dialog_order_progress)
		findViewById<RecyclerView>(R.id.UI_OrderProgresslRv).apply {
			layoutManager = LinearLayoutManager(activityOf())
			adapter = OrderProgressAdapter(this@dialog, this@showOrderProgress, progress.data?.items, currentIdx)
		}
		findViewById<ImageView>(R.id.UI_Cancel).setOnClickListener { dismiss() }
	}
	dialog.show()
}

private class OrderProgressAdapter : RecyclerView.Adapter<ProgressViewHolder> {
	private val dialog: Dialog
	private val fragment: OrderDetailFragment
	private val items: List<OrderProgressBean.Item>?
	private val currentIdx: Int

	constructor(dialog: Dialog, fragment: OrderDetailFragment, items: List<OrderProgressBean.Item>?, currentIdx: Int) {
		this.dialog = dialog
		this.fragment = fragment
		this.items = items
		this.currentIdx = currentIdx
	}

	override fun getItemCount(): Int = items?.size ?: 0

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
		return ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_progress, parent, false))
	}

	override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
		// A null list or an out-of-range position leaves the row unbound.
		val item = items?.getOrNull(position) ?: return
		holder.apply {
			tvState1.text = item.state
			tvTime1.text = item.time
			tvStateSymbol.isSelected = item.on
			// The first row hides its upper connector so the timeline starts at its first dot.
			lineTop1.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
			lineBottom1.visibility = if (item.state == "自动确认收货") View.INVISIBLE else View.VISIBLE
			tvContent1.text = replaceHighLineText(item.des, Color.RED)
			// Rider info goes on the last row when no item is current, or on the current row
			// unless it is the last. Either way, only while the order is running.
			val distributionShow = (currentIdx == -1 && position == itemCount - 1 && fragment.order?.isRunning() == true)
					|| (currentIdx == position && currentIdx != itemCount - 1 && fragment.order?.isRunning() == true)

			item.helper?.let {
				tvDistributionInformation.text = "配送员：${it.name} ${it.tel}"
			}

			tvDistributionInformation.visibility = if (distributionShow) View.VISIBLE else View.GONE
			tvCallPhone.visibility = if (distributionShow) View.VISIBLE else View.GONE
			// The dialog is closed before acting, since the action may open another dialog.
			itemView.setOnClickListener {
				dialog.dismiss()
				fragment.handleDetailActions(itemView, item.state)
			}
		}
	}
}

private class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	val tvTime1 = view.findViewById<TextView>(R.id.tvTime1)

	val tvStateSymbol = view.findViewById<TextView>(R.id.tvStateSymbol)

	val lineTop1 = view.findViewById<View>(R.id.UI_LineTop)

	val lineBottom1 = view.findViewById<View>(R.id.UI_LineBottom)

	val tvState1 = view.findViewById<TextView>(R.id.tvState1)

	val tvContent1 = view.findViewById<TextView>(R.id.tvContent1)

	val tvDistributionInformation = view.findViewById<TextView>(R.id.UI_DistributionInformation)

	val tvCallPhone = view.findViewById<TextView>(R.id.UI_CallPhone)
}

/**
 * Routes a tapped row by order status and row state text. Combinations not listed do nothing;
 * status 3 ignores the row state.
 */
private fun OrderDetailFragment.handleDetailActions(view: View, status: String) {
	when (order?.orderStatus) {
		1 -> {
			if (status == "门店接单") {
				showConfirmRecommendDistanceList()
			}
		}

		2 -> {
			when (status) {
				"用户已下单" -> {
					showCallOrRefuseOrderDialog()
				}
				"门店已接单" -> {
					showOrderSetPrice()
				}
				"配送员已到店" -> {
					showRiderInfo()
				}
				"配送员提货" -> {
					showRiderInfo()
				}
			}
		}

		3 -> {
			// Order types with no mapping fall back to an empty gift code.
			val giftCode = OrderManager.mappingTypeToGoodsId[order?.typeName] ?: ""
			showRiderDistance(order?.orderCode ?: "", giftCode)
		}
	}
}
