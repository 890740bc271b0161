/*
 * Holds a store's address, coordinates and merchant details, mapped from JSON keys through Gson's
 * SerializedName names and passed between Android components as a Parcelable.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties; only latitude and
 * longitude are non-null, so every other field may arrive as null.
 */
@Parcelize
data class StoreInfoBean(

    @SerializedName("adcode")
    var adCode: String?,

    @SerializedName("address")
    val address: String?,

    @SerializedName("address_detail")
    var addressDetail: String?,

    @SerializedName("latitude")
    val latitude: Double,


    @SerializedName("longitude")
    val longitude: Double,


    @SerializedName("merchant_name")
    var merchantName: String?,


    @SerializedName("merchant_type")
    var merchantType: Int?,


    @SerializedName("mobile")
    var mobile: String?,


    @SerializedName("seller_name")
    var sellerName: String?

) : Parcelable
