/*
 * Binds a nullable list of order items into RecyclerView rows, deciding from each order's status
 * which time text, which action row and which tap action the row shows. onBindViewHolder fills the
 * address and receiver fields, then branches on orderStatus: status 3 swaps in a two-button row,
 * statuses 2, 11 and 4 set up the single action row, and codes in StatusCodes.cancelledCodes offer
 * a reorder. Cancel taps and row taps go to listeners the host registers. Calling the helper goes
 * through showCallConfirm and the dialer, and reordering starts AddOrderActivity. setItems
 * replaces the list and redraws every row.
 */
package com.quadera.shangjia.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.add.AddOrderActivity
import com.quadera.shangjia.bean.OrderBean

import app.status.StatusCodes
import app.util.resColor
import app.util.formatMillis
import app.util.formatDuration
import app.util.toColorSpan

/**
 * The activity hosts the confirmation dialog and starts both the dial and reorder intents; a null
 * items list reads as an empty list.
 */
class OrderAdapter(private var items: List<OrderBean.Item>?, private val activity: Activity) :
    RecyclerView.Adapter<ViewHolder>() {
    /**
     * Set through setOperationListener and handed the order code by the cancel actions of statuses
     * 2 and 3; while it is null those taps do nothing.
     */
    private var operationListener: ((orderCode: String) -> Unit)? = null
    /**
     * The click lambdas read this field at tap time, so a listener set after rows were bound still
     * receives their taps.
     */
    private var itemClickListener: ((orderCode: String,status:Int) -> Unit)? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position while
        // items is null.
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The non-null assertion holds because binding only happens for positions below the count
        // that getItemCount returned.
        val item = items?.get(position)!!

        holder.view.apply {
            // Each bind replaces the row's listener, so a recycled row reports the order it now
            // shows, not the one it showed before.
            setOnClickListener {
                itemClickListener?.invoke(item.orderCode,item.orderStatus)

            }

            val tv_OrderSenderAddress = findViewById<TextView>(R.id.UI_OrderSenderAddress)
            // Address and number are joined with no separator between them.
            tv_OrderSenderAddress.text = item.senderAddress + item.senderNumber
            val tv_OrderUserAddress = findViewById<TextView>(R.id.UI_OrderUserAddress)
            tv_OrderUserAddress.text = item.receiverAddress + item.receiverNumber

            val tv_OrderUserInfo = findViewById<TextView>(R.id.UI_OrderUserInfo)
            tv_OrderUserInfo.text = item.receiverPerson + " " + item.receiverMobile

            // Only status 3 uses the two-button row; a reused row gets the single action row back.
            // Any status not listed here leaves the time text and that action untouched.
            findViewById<LinearLayout>(R.id.ll_order_two_operation).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_order_operation).visibility = View.VISIBLE
            // Literal branches are tested before the cancelledCodes check, so statuses 2, 3, 11
            // and 4 take their own branch even if that set also contains them.
            when (item.orderStatus) {
                2 -> {
                    val tv_OrderTime = findViewById<TextView>(R.id.UI_OrderTime)
                    val status = "已等待" + item.receiveDuration.formatDuration(
                        min = "分钟", hour = "小时", ifZero = false
                    )
                    // Passes 0 to 3 as the span range, the length of the three-character prefix
                    // before the duration; branches 3, 11 and 4 use the same range.
                    tv_OrderTime.text = status.toColorSpan(this.resColor(R.color.order_red), 0, 3)
                    val tv_OrderOperation = findViewById<TextView>(R.id.UI_OrderOperation)
                    tv_OrderOperation.text = "取消订单"
                    // Only the left drawable is set; the other three sides are cleared.
                    findViewById<TextView>(R.id.UI_OrderOperation).setCompoundDrawablesWithIntrinsicBounds(
                        tv_OrderOperation.context.getDrawable(R.mipmap.icon_order_cancel), null, null, null
                    )
                    findViewById<LinearLayout>(R.id.ll_order_operation).setOnClickListener {
                        operationListener?.invoke(item.orderCode)
                    }
                }
                3 -> {
                    val tv_OrderTime = findViewById<TextView>(R.id.UI_OrderTime)
                    val status =
                        "已接单" + item.alreadyReceiveDuration.formatDuration(
                            min = "分钟", hour = "小时", ifZero = false
                        )
                    tv_OrderTime.text = status.toColorSpan(this.resColor(R.color.order_red), 0, 3)

                    // Shows the cancel and call buttons and hides the single action row, the
                    // reverse of the reset made before the when.
                    findViewById<LinearLayout>(R.id.ll_order_two_operation).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_order_operation).visibility = View.GONE
                    findViewById<TextView>(R.id.UI_OrderCancel).setOnClickListener {
                        operationListener?.invoke(item.orderCode)
                    }
                    findViewById<TextView>(R.id.UI_OrderCall).setOnClickListener {
                        showCallConfirm(item.helper?.phone!!)
                    }
                }

                11 -> {
                    val tv_OrderTime = findViewById<TextView>(R.id.UI_OrderTime)
                    val status =
                        "已就位" + item.waitDuration.formatDuration(
                            min = "分钟", hour = "小时", ifZero = false
                        )
                    tv_OrderTime.text = status.toColorSpan(this.resColor(R.color.order_red), 0, 3)
                    // The action calls the helper, so it carries that label and no icon of another.
                    findViewById<TextView>(R.id.UI_OrderOperation).apply { text = "联系帮手"; setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }
                    findViewById<LinearLayout>(R.id.ll_order_operation).setOnClickListener {
                        showCallConfirm(item.helper?.phone!!)
                    }

                }

                4 -> {
                    val tv_OrderTime = findViewById<TextView>(R.id.UI_OrderTime)
                    val status =
                        "已配送" + item.deliveryDuration.formatDuration(
                            min = "分钟", hour = "小时", ifZero = false
                        )
                    tv_OrderTime.text = status.toColorSpan(this.resColor(R.color.order_red), 0, 3)
                    findViewById<TextView>(R.id.UI_OrderOperation).apply { text = "联系帮手"; setCompoundDrawablesWithIntrinsicBounds(null, null, null, null) }

                    findViewById<LinearLayout>(R.id.ll_order_operation).setOnClickListener {
                        showCallConfirm(item.helper?.phone!!)
                    }

                }

                in StatusCodes.cancelledCodes -> {
                    // The time is formatted with the HH:mm pattern and the three-character suffix
                    // is appended after it.
                    val time = item.cancelTime.formatMillis("HH:mm") + "已取消"
                    val tv_OrderTime = findViewById<TextView>(R.id.UI_OrderTime)

                    tv_OrderTime.text =
                        time.toColorSpan(this.resColor(R.color.order_red), time.length - 3, time.length)
                    val tv_OrderOperation = findViewById<TextView>(R.id.UI_OrderOperation)
                    tv_OrderOperation.text = "再来一单"
                    findViewById<TextView>(R.id.UI_OrderOperation).setCompoundDrawablesWithIntrinsicBounds(
                        tv_OrderOperation.context.getDrawable(R.mipmap.icon_order_cancel_one), null, null, null
                    )
                    findViewById<LinearLayout>(R.id.ll_order_operation).setOnClickListener {
                        // Starts the order screen from the adapter's activity, with orderAgain set
                        // to true alongside the order code.
                        val context = activity
                        val intent = Intent(context, AddOrderActivity::class.java)
                        intent.putExtra("orderAgain", true)
                        intent.putExtra("orderCode", item.orderCode)
                        context.startActivity(intent)
                    }

                }
            }
        }
    }

     /**
      * Only one operation listener is kept; a later call replaces the earlier one.
      */
     fun setOperationListener(onClick: (orderCode: String) -> Unit) {
        operationListener = onClick
    }

     fun setItemClickListener(onClick: (orderCode: String,status:Int) -> Unit) {
        itemClickListener = onClick
    }


    /**
     * Builds a two-button dialog on the adapter's activity, with the phone number placed in the
     * content inside a red font tag.
     */
    private fun showCallConfirm(phone: String) {
        val dialog = ConfirmDialog(activity)
        dialog.setTitleText("联系帮手")
        dialog.setContent("确定要拨打帮手电话<font color=\"#FF3839\">${phone}</font>吗？")
        dialog.setLeftButton("取消") {
            dismiss()
        }
        dialog.setRightButton("呼叫") {
            dismiss()
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call there.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${phone}")
            activity.startActivity(intent)
        }
        dialog.show()
    }

    /**
     * notifyDataSetChanged redraws every row, and passing null empties the list through
     * getItemCount.
     */
    fun setItems(items: List<OrderBean.Item>?) {
        this.items = items
        notifyDataSetChanged()
    }
}
