/*
 * A named price line, read from JSON by Gson and made Parcelable through Parcelize so it can be
 * passed in an Intent or Bundle.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PriceDescBean(
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Double,
) : Parcelable
