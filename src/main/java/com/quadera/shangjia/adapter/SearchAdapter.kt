/*
 * Lists address entries showing the name, the district joined with the street address, and a
 * marker for history entries, and reports taps by position. The list is fixed when the adapter is
 * created, and clickListener is read only on click, so a listener set after binding still fires.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.entity.Address

class SearchAdapter(data: List<Address>) : RecyclerView.Adapter<ViewHolder>() {
    val addresses: List<Address> = data
    var clickListener: ((Int) -> Unit)? = null
        private set

    fun setOnItemClick(onClick: (Int) -> Unit) {
        clickListener = onClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = addresses.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]
        holder.view.findViewById<TextView>(R.id.UI_Address).text = address.name
        holder.view.findViewById<TextView>(R.id.UI_AddressDetail).text = address.district + address.address
        // the search icon marks entries taken from history
        if (address.isHistory) {
            holder.view.findViewById<ImageView>(R.id.UI_SearchIc).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows that are not from history
            // line up with rows that are.
            holder.view.findViewById<ImageView>(R.id.UI_SearchIc).visibility = View.INVISIBLE
        }
        // The handler captures the bound position and passes it to the listener.
        holder.view.setOnClickListener {
            clickListener?.invoke(position)
        }
    }
}
