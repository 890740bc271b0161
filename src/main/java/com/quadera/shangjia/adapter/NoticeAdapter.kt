/*
 * Binds each notice's title and start date into item_notice rows, and reports a tapped row's id
 * through a single listener set from outside.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.NoticeBean

/**
 * 公告列表：每行标题与发布时间，点击回调公告id
 */
class NoticeAdapter(private val items: List<NoticeBean.Item>) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Null until setItemClickListener is called, so taps before that do nothing.
     */
    private var itemClickListener: ((id: Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notice, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.findViewById<TextView>(R.id.UI_Title).text = item.title
        holder.view.findViewById<TextView>(R.id.UI_Time).text = item.startDate
        // The field is read when a row is tapped, not when it is bound, so a listener set or
        // replaced after binding still gets the taps. The id is captured on each bind, so a
        // recycled row reports its current item.
        holder.view.setOnClickListener { itemClickListener?.invoke(item.id) }
    }

    fun setItemClickListener(onClick: (id: Int) -> Unit) {
        itemClickListener = onClick
    }
}
