/*
 * Lists price lines in a RecyclerView, each showing a name and an amount formatted and followed by
 * 元. Assigning prices does not redraw anything here, so the caller has to refresh the view, and a
 * null list counts as zero rows.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.formatDecimal
import app.util.resColor
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.PriceDescBean

class OrderPriceAdapter(data: List<PriceDescBean>?) : RecyclerView.Adapter<ViewHolder>() {
    var prices: List<PriceDescBean>? = data

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_price, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = prices?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding happens only for positions below getItemCount, so prices is non-null here.
        val price = prices!![position]
        val view = holder.containerView
        view.findViewById<TextView>(R.id.UI_OrderPriceName).text = price.name
        view.findViewById<TextView>(R.id.UI_OrderPrice).text = price.price.formatDecimal() + "元"
        // the last row holds the total and is highlighted
        if (position == prices!!.size - 1) {
            view.findViewById<TextView>(R.id.UI_OrderPrice).setTextColor(holder.containerView.resColor(R.color.color_total_price))
        }
    }
}
