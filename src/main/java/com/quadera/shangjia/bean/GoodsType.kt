/*
 * Gson model for an "items" list whose Item entries are Parcelable through @Parcelize, so one
 * entry can go into an Intent or Bundle.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

data class GoodsType(

    @SerializedName("items")
    val items: ArrayList<Item>
) {
    @Parcelize
    data class Item(
        @SerializedName("id")
        val id: String,
        @SerializedName("name")
        val name: String
    ) : Parcelable
}
