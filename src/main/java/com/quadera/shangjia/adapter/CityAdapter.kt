/*
 * Lists cities in a RecyclerView, showing each item's name and, in brackets, its full name. A tap
 * passes the row's position to a listener. The list comes from the constructor or from
 * setCityList.
 */
package com.quadera.shangjia.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.CityBean

class CityAdapter(
    private var cityList: List<CityBean.Item>?
) : RecyclerView.Adapter<ViewHolder>() {
    private var onItemClickListener: ((Int) -> Unit)? = null
    fun getCityList(): List<CityBean.Item>? {
        return cityList
    }

    fun getOnItemClickListener(): ((Int) -> Unit)? {
        return onItemClickListener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(viewGroup.context).inflate(R.layout.item_city, viewGroup, false))

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.view.setOnClickListener {
            onItemClickListener?.invoke(position)
        }
        // cityList is non-null here, because getItemCount returns 0 for a null list and no row is
        // bound then.
        viewHolder.view.findViewById<TextView>(R.id.UI_Name).text = cityList!![position].name
        viewHolder.view.findViewById<TextView>(R.id.UI_FullName).text = "(${cityList!![position].fullName})"
    }

    /**
     * Only replaces the reference and does not notify the adapter, so the caller must trigger a
     * refresh for the new list to appear.
     */
    fun setCityList(list: List<CityBean.Item>?) {
        cityList = list
    }

    fun setOnItemClickListener(onClick: (Int) -> Unit) {
        onItemClickListener = onClick
    }

    override fun getItemCount(): Int = cityList?.size ?: 0
}
