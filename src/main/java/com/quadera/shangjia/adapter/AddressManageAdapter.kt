/*
 * Lists store addresses in a RecyclerView, one item_store_address row per entry. Each row marks
 * the default address, greys out disabled ones and can show a choice checkbox. setAddressList
 * refreshes every row. setCheckable only sets a flag read during binding, so it takes effect when
 * rows are next bound. A tap hands the row's bound position to the listener.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.AddressResultBean

class AddressManageAdapter : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Null until setAddressList is called. getItemCount then reports 0, so onBindViewHolder is
     * never reached with a null list.
     */
    private var addressList: List<AddressResultBean.Data>? = null
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var checkable: Boolean = true
    /**
     * Compared with each row's position to tick its checkbox. It starts at 0 and no method here
     * changes it, so only the first row is ticked.
     */
    private var selectedPosition: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_address, parent, false))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val view = viewHolder.view
        val data = addressList!![position]
        view.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        view.findViewById<TextView>(R.id.UI_StoreAddress).text = data.address + data.detail
        val isDefault = addressList!![position].default
        view.findViewById<TextView>(R.id.UI_DefaultFlag).visibility = if (isDefault) View.VISIBLE else View.GONE
        // A null or blank name is dropped. Otherwise the name and phone are joined by a space, so
        // name "A" with phone "123" gives "A 123".
        view.findViewById<TextView>(R.id.UI_UserDetail).text = "${if (data.name.isNullOrBlank()) "" else "${data.name} "}${data.phone}"
        view.findViewById<TextView>(R.id.UI_DefaultFlag).isEnabled = !data.disabled
        view.findViewById<ImageView>(R.id.UI_Dash).visibility = if (data.disabled) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.UI_UnableOrder).visibility = if (data.disabled) View.VISIBLE else View.GONE
        if (checkable) {
            view.findViewById<AppCompatCheckBox>(R.id.UI_ChooseAddress).visibility = View.VISIBLE
            view.findViewById<AppCompatCheckBox>(R.id.UI_ChooseAddress).isChecked = selectedPosition == position
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout
            // in both modes.
            view.findViewById<AppCompatCheckBox>(R.id.UI_ChooseAddress).visibility = View.INVISIBLE
        }
    }

    fun setAddressList(list: List<AddressResultBean.Data>) {
        addressList = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        onItemClickListener = onClick
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    override fun getItemCount(): Int = addressList?.size ?: 0
}
