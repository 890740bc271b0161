/*
 * Binds each message's title, content and creation time into item_message rows, and shows the dot
 * view only for unread messages. The list is used as given and is never changed here.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.MessageBean

/**
 * 我的消息列表：标题、内容、时间，未读的消息带红点
 */
class MessageAdapter(private val items: List<MessageBean.Item>) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.view.findViewById<TextView>(R.id.UI_Title).text = item.title
        holder.view.findViewById<TextView>(R.id.UI_Content).text = item.content
        holder.view.findViewById<TextView>(R.id.UI_Time).text = item.createDate
        // Only isRead == 0 shows the dot. Any other value hides it with INVISIBLE, which keeps its
        // space, so rows line up either way.
        holder.view.findViewById<View>(R.id.UI_Dot).visibility = if (item.isRead == 0) View.VISIBLE else View.INVISIBLE
    }
}
