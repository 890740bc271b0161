/*
 * Gson-mapped address record that @Parcelize makes Parcelable. Only id has a default value, an
 * empty string. The JSON keys default, house_number and seller_id map to default, houseNumber and
 * sellerId, and every field is a mutable var.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressBean(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("adcode")
    var adcode: String?,
    @SerializedName("address")
    var address: String?,
    @SerializedName("default")
    var default: Int,
    @SerializedName("house_number")
    var houseNumber: String?,
    @SerializedName("latitude")
    var latitude: Double,
    @SerializedName("longitude")
    var longitude: Double,
    @SerializedName("name")
    var name: String?,
    @SerializedName("phone")
    var phone: String?,
    @SerializedName("seller_id")
    var sellerId: Int,
    @SerializedName("type")
    var type: Int
) : Parcelable
