/*
 * Shows transaction records mixed with date header strings in one RecyclerView and picks the
 * layout from each element's runtime type. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree: type 1 elements are cast to TransactionRecordBean.Item and type 0
 * elements to String. Taps on either kind reach clickListener with the position and the element
 * itself, and recordType changes how record rows look.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.formatMillis
import app.util.resColor
import app.util.toDecimalString
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.TransactionRecordBean

class RecordAdapter(items: List<Any?>?, recordType: Int) : RecyclerView.Adapter<ViewHolder>() {
    var items: List<Any?>? = items
    var recordType: Int = recordType
    /**
     * Can be read from outside but set only through setOnItemClick.
     */
    var clickListener: ((Int, Any) -> Unit)? = null
        private set

    fun setOnItemClick(onClick: (Int, Any) -> Unit) {
        clickListener = onClick
    }

    // records are type 1, anything else (a date header string) is type 0
    override fun getItemViewType(position: Int): Int {
        // A null element, or anything that is not a record, gets type 0 and is later cast to
        // String when bound.
        val obj = items?.get(position)
        return if (obj is TransactionRecordBean.Item) 1 else 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (viewType != 0) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_record, viewGroup, false)
        } else {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_record_date, viewGroup, false)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val obj = items!![position]
        if (viewHolder.itemViewType != 0) {
            obj as TransactionRecordBean.Item
            val view = viewHolder.containerView
            // consumeType 1 gives a minus prefix, and 0 or any other value gives a plus.
            val prefix = "-".takeIf { obj.consumeType == 1 } ?: "+"
            view.findViewById<TextView>(R.id.UI_RecordMoney).text = "$prefix${obj.totalFee.toDecimalString(2)}"
            // The pattern prints month, 月, day and 日, then two spaces and the time of day.
            view.findViewById<TextView>(R.id.UI_RecordDate).text = obj.createTime.formatMillis(pattern = "MM月dd日  HH:mm:ss")
            view.findViewById<TextView>(R.id.UI_RecordState).text = obj.remark
            view.findViewById<TextView>(R.id.UI_RecordName).text = obj.title
            // recordType 1 hides the remark text and colours the amount with the primary colour.
            if (recordType == 1) {
                view.findViewById<TextView>(R.id.UI_RecordState).visibility = View.GONE
                view.findViewById<TextView>(R.id.UI_RecordMoney).setTextColor(view.resColor(R.color.color_primary))
            }
        } else {
            viewHolder.containerView.findViewById<TextView>(R.id.UI_Date).text = obj as String
        }

        // Both kinds of row get the handler, which passes either the record or the date string as
        // the second argument.
        viewHolder.containerView.setOnClickListener {
            clickListener?.invoke(position, obj)
        }
    }
}
