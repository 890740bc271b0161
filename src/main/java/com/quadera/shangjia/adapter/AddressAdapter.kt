/*
 * Binds a list of address records into rows, each showing the address joined to its detail, an
 * optional name before the phone, a default marker and a check mark for the chosen position. Until
 * setData is called the adapter reports zero rows; setData swaps in a new list and redraws every
 * row. A row click passes its position to the callback set by setOnItemClickListener.
 * selectedIndex and selectable are plain fields read only while binding, so a change to either
 * shows only after the rows are bound again.
 */
package com.quadera.shangjia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quadera.shangjia.R
import com.quadera.shangjia.bean.AddressResultBean

import app.util.resColor

import kotlinx.android.synthetic.main.item_chooise_address.view.*

class AddressAdapter : RecyclerView.Adapter<ViewHolder>() {
    private var addresses: List<AddressResultBean.Data>? = null
    private var onItemClick: ((Int) -> Unit)? = null
    var selectedIndex = 0
    var selectable = true

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val v = viewHolder.containerView
        val address = addresses!![position]
        // The lambda keeps the position from bind time; setData redraws all rows, so this value
        // matches the current list.
        v.setOnClickListener { onItemClick?.invoke(position) }
        v.UI_StoreAddress.text = address.address + address.detail
        if (addresses!![position].default) {
            v.UI_DefaultFlag.visibility = View.VISIBLE
        } else {
            v.UI_DefaultFlag.visibility = View.GONE
        }
        // A null or blank name is dropped together with its trailing space: name "A" with phone
        // "1" gives "A 1", and name " " gives just "1".
        v.UI_UserDetail.text = "${address.name?.takeIf(String::isNotBlank)
            ?.let { "$it " } ?: ""}${address.phone}"
        if (address.disabled) {
            // 不可以点击的状态
            v.isEnabled = false
            v.UI_DefaultFlag.isEnabled = false
            v.UI_ChooseAddress.visibility = View.INVISIBLE
            v.UI_StoreAddress.setTextColor(v.resColor(R.color.colorGray6))
            v.UI_UserDetail.setTextColor(v.resColor(R.color.colorGray6))
            v.UI_Dash.visibility = View.VISIBLE
            v.UI_UnableOrder.visibility = View.VISIBLE
        } else {
            // A reused row that showed a disabled address gets the layout's enabled state back.
            v.isEnabled = true
            v.UI_DefaultFlag.isEnabled = true
            v.UI_StoreAddress.setTextColor(v.resColor(R.color.fontColorMain))
            v.UI_UserDetail.setTextColor(v.resColor(R.color.common_text_gray))
            v.UI_Dash.visibility = View.GONE
            v.UI_UnableOrder.visibility = View.GONE
        }
        // Runs after the disabled branch, so when selectable is true the VISIBLE set here replaces
        // the INVISIBLE set for disabled rows.
        if (selectable) {
            v.UI_ChooseAddress.visibility = View.VISIBLE
            v.UI_ChooseAddress.isChecked = selectedIndex == position
        } else {
            v.UI_ChooseAddress.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chooise_address, parent, false)
        )
    }

    fun setData(list: List<AddressResultBean.Data>) {
        addresses = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        onItemClick = onClick
    }

    override fun getItemCount() = addresses?.size ?: 0
}
