/*
 * Shows frequently used addresses in a RecyclerView. Each row gives the address followed by its
 * detail, plus a contact line. Taps and long presses are reported by row position through two
 * separate listeners. The list comes from the constructor or setAddressList, and the getters
 * expose the current list and both listeners.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.AddressResultBean

class CommonlyAddressAdapter(
    private var addressList: List<AddressResultBean.Data>?
) : RecyclerView.Adapter<ViewHolder>() {
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var onLongClickListener: ((Int) -> Unit)? = null
    fun getAddressList(): List<AddressResultBean.Data>? {
        return addressList
    }

    fun getOnItemClickListener(): ((Int) -> Unit)? {
        return onItemClickListener
    }

    fun getOnLongClickListener(): ((Int) -> Unit)? {
        return onLongClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_commonly_address, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val data = addressList!![position]
        viewHolder.view.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        // Both the tap and the long-press callbacks receive the position captured when the row was
        // bound.
        viewHolder.view.setOnLongClickListener {
            onLongClickListener?.invoke(position)
            // The long press is consumed, so lifting the finger does not also fire the click.
            true
        }
        viewHolder.view.findViewById<TextView>(R.id.UI_StoreAddress).text = data.address + data.detail
        // A null or blank name leaves only the phone; otherwise the name and a space come before
        // the phone.
        viewHolder.view.findViewById<TextView>(R.id.UI_UserDetail).text = "${if (data.name.isNullOrBlank()) "" else "${data.name} "}${data.phone}"
    }

    /**
     * Only swaps the reference without notifying, so the caller must refresh the adapter to show
     * the new list.
     */
    fun setAddressList(list: List<AddressResultBean.Data>?) {
        addressList = list
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        onItemClickListener = onClick
    }

    fun setOnLongClickListener(onLongClick: (Int) -> Unit) {
        onLongClickListener = onLongClick
    }

    override fun getItemCount(): Int = addressList?.size ?: 0
}
