/*
 * Binds a fixed list of Address items to RecyclerView rows inflated from item_search_map. Each row
 * shows the name and the district joined to the address, and its icon, text color and icon
 * visibility depend on the row position and the isHistory flag. A tap on a row reports the bound
 * position to the callback installed through setClickListener.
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

import app.util.resColor

class SearchMapAdapter(private val addresses: List<Address>) : RecyclerView.Adapter<ViewHolder>() {
    var clickListener: ((Int) -> Unit)? = null
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_map, parent, false)
            .let(::ViewHolder)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = addresses[position]
        with(holder.view) {
            findViewById<TextView>(R.id.UI_Address).text = address.name
            findViewById<TextView>(R.id.UI_AddressDetail).text = address.district + address.address
            // The first non-history entry is highlighted
            if (address.isHistory || position != 0){
                // Both branches set the icon and the color so that a recycled row never keeps the
                // highlight from the item it showed before.
                findViewById<ImageView>(R.id.UI_Search_loction).setImageResource(R.drawable.icon_location_normal)
                findViewById<TextView>(R.id.UI_Address).setTextColor(this.resColor(R.color.text_normal))
            }else{
                findViewById<ImageView>(R.id.UI_Search_loction).setImageResource(R.drawable.icon_location_selected)
                findViewById<TextView>(R.id.UI_Address).setTextColor(this.resColor(R.color.text_highlight))

            }
            findViewById<ImageView>(R.id.UI_SearchIc).visibility = View.GONE
            // History rows hide the location icon completely, so the icon chosen above is only
            // seen on non-history rows.
            findViewById<ImageView>(R.id.UI_Search_loction).visibility = if (address.isHistory) View.GONE else View.VISIBLE
            // The position is captured at bind time, but clickListener is read at tap time, so a
            // listener set after binding still fires.
            holder.view.setOnClickListener { clickListener?.invoke(position) }
        }
    }

    fun setClickListener(onClick: (Int) -> Unit) {
        clickListener = onClick
    }

    override fun getItemCount(): Int {
        return addresses.size
    }
}
