/*
 * Shows orders in a RecyclerView, optionally followed by a single footer row that offers older
 * orders. getItemCount and getItemViewType both depend on footerEnabled, so the footer always
 * takes the last position and order rows map one-to-one onto items. Taps on order rows and on the
 * footer go to one listener set through setOnItemClick. An order row's action button opens
 * OrderPayActivity or AddOrderActivity from the supplied Activity, depending on the order's
 * status.
 */
package com.quadera.shangjia.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.status.ExtraStatusCodes
import app.status.StatusCodes
import app.util.resColor
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.activity.order.add.OrderPayActivity
import com.quadera.shangjia.bean.OrderBean

class OrderManagerAdapter(items: List<OrderBean.Item>?, private val context: Activity, val footerEnabled: Boolean = true) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Assigning a new list redraws every row through notifyDataSetChanged, and a null list counts
     * as no orders, which leaves only the footer when it is enabled.
     */
    var items: List<OrderBean.Item>? = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Picks the footer wording, which is read only when the footer is bound: true shows a grey
     * notice that only orders from the last year are listed, false shows a link to orders older
     * than three months with a right arrow.
     */
    var showOneYearOnly: Boolean = false
    private var clickListener: ((Int) -> Unit)? = null
    /**
     * Hides or shows the footer text only, so the footer row still counts toward itemCount while
     * its text is hidden.
     */
    var loadMoreVisible = false

    // view type 0 is an order row, 1 is the trailing load-more footer
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_manager, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_load_more, parent, false)
            ViewHolder(view)
        }
    }

    /**
     * Replaces any earlier listener, and rows that were bound earlier use the new one too, because
     * each click handler reads clickListener only when it fires.
     */
    fun setOnItemClick(onClick: (Int) -> Unit) {
        clickListener = onClick
    }

    override fun getItemCount(): Int {
        // For example, 5 orders with the footer give 6 rows, and a null list with the footer gives
        // 1 row.
        return (items?.size ?: 0) + if (footerEnabled) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 orders and the footer, position 5 is type 1 and positions 0 to 4 are type 0.
        return if (footerEnabled && position == itemCount - 1) 1 else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The footer branch returns before items is read, because the footer's position is one
        // past the last order index.
        if (holder.itemViewType != 0) {
            val view = holder.containerView
            view.findViewById<TextView>(R.id.UI_LoadMore).visibility = View.VISIBLE.takeIf { loadMoreVisible } ?: View.GONE
            // -1 tells the listener the footer was clicked
            view.findViewById<TextView>(R.id.UI_LoadMore).setOnClickListener {
                clickListener?.invoke(-1)
            }
            // Both branches set the text, colour and drawable, so a reused footer view never keeps
            // the look of the other state.
            if (showOneYearOnly) {
                view.findViewById<TextView>(R.id.UI_LoadMore).text = "~仅展示一年内的订单~"
                view.findViewById<TextView>(R.id.UI_LoadMore).setTextColor(view.resColor(R.color.color_hint_text))
                view.findViewById<TextView>(R.id.UI_LoadMore).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                view.findViewById<TextView>(R.id.UI_LoadMore).text = "查看三个月前的订单"
                view.findViewById<TextView>(R.id.UI_LoadMore).setTextColor(view.resColor(R.color.color_content_text))
                view.findViewById<TextView>(R.id.UI_LoadMore)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0)
            }
            return
        }
        // items is non-null here, because a null list gives no order rows in getItemCount.
        val item = items!![position]
        val view = holder.containerView
        // The handler captures the position this row was bound at and passes it to the listener.
        view.setOnClickListener {
            clickListener?.invoke(position)
        }
        view.findViewById<TextView>(R.id.UI_OrderType).text = item.orderTypeName
        view.findViewById<TextView>(R.id.UI_OrderSenderAddress).text = item.senderAddress + item.senderNumber
        view.findViewById<TextView>(R.id.UI_OrderSenderInfo).text = item.senderPerson + " " + item.senderMobile
        view.findViewById<TextView>(R.id.UI_OrderReceiverAddress).text = item.receiverAddress + item.receiverNumber
        view.findViewById<TextView>(R.id.UI_OrderReceiverInfo).text = item.receiverPerson + " " + item.receiverMobile
        view.findViewById<TextView>(R.id.UI_OrderData).text = item.createDate
        view.findViewById<TextView>(R.id.UI_OrderPayState).text = item.orderStatusName
        // The status sets the colour of the state text and the action button: status 10 gets a pay
        // button, finished or cancelled codes get a reorder button, and any other status hides the
        // button.
        when (item.orderStatus) {
            10 -> {
                view.findViewById<TextView>(R.id.UI_OrderPayState).setTextColor(view.resColor(R.color.color_money))
                view.findViewById<TextView>(R.id.UI_OrderOperation).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.UI_OrderOperation).text = "立即支付"
                view.findViewById<TextView>(R.id.UI_OrderOperation).setOnClickListener {
                    val intent = Intent(context, OrderPayActivity::class.java)
                    // The order code is wrapped in a one-element array, so the extra is an array
                    // rather than a single value.
                    intent.putExtra("orderCode", arrayOf(item.orderCode))
                    context.startActivity(intent)
                }
            }
            in StatusCodes.finishedCodes, in StatusCodes.cancelledCodes -> {
                view.findViewById<TextView>(R.id.UI_OrderPayState).setTextColor(view.resColor(R.color.color_primary))
                view.findViewById<TextView>(R.id.UI_OrderOperation).run {
                    // Orders whose source is in ExtraStatusCodes.codes get no reorder button,
                    // though the click handler below is still attached.
                    if (item.orderSource in ExtraStatusCodes.codes) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = "再来一单"
                    }
                }
                view.findViewById<TextView>(R.id.UI_OrderOperation).setOnClickListener {
                    val intent = Intent(context, AddOrderActivity::class.java)
                    intent.putExtra("orderAgain", true)
                    intent.putExtra("orderCode", item.orderCode)
                    context.startActivity(intent)
                }

            }
            else -> {
                // Other statuses recolour the state text and hide the action a recycled row may keep.
                view.findViewById<TextView>(R.id.UI_OrderPayState).setTextColor(view.resColor(R.color.color_money))
                view.findViewById<TextView>(R.id.UI_OrderOperation).visibility = View.GONE
            }
        }
    }
}
