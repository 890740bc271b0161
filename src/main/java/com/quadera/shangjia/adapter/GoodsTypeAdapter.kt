/*
 * Renders goods categories as a RecyclerView of tappable labels, with one highlighted as selected.
 * updateData replaces both the list and the selection and redraws every row. A tap only hands its
 * position to the listener, so the caller decides the new selection.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.resColor
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.GoodsType

class GoodsTypeAdapter : RecyclerView.Adapter<ViewHolder>() {
    private var itemList: List<GoodsType.Item>? = null
    private var selectedPosition: Int = 0
    private var onItemClickListener: ((Int) -> Unit)? = null
    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_goods_type, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val data = itemList!![position]
        viewHolder.view.findViewById<TextView>(R.id.UI_Type).text = data.name
        viewHolder.view.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        // The selected row gets the BaseBackColor background with White text. Every other row gets
        // a White background with FontSecondColor text.
        viewHolder.view.findViewById<TextView>(R.id.UI_Type).setBackgroundColor(
            if (selectedPosition == position) viewHolder.view.resColor(R.color.BaseBackColor)
            else viewHolder.view.resColor(R.color.White)
        )
        viewHolder.view.findViewById<TextView>(R.id.UI_Type).setTextColor(
            if (selectedPosition == position) viewHolder.view.resColor(R.color.White)
            else viewHolder.view.resColor(R.color.FontSecondColor)
        )
    }

    fun updateData(data: List<GoodsType.Item>, selectedPosition: Int) {
        this.itemList = data
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        this.onItemClickListener = onClick
    }

    /**
     * Stores the index without notifying, so the highlight moves only when rows are next bound.
     * updateData sets the index and redraws in one call.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    override fun getItemCount(): Int = itemList?.size ?: 0
}
