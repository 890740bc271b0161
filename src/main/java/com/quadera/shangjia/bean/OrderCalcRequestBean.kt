/*
 * Holds the inputs for an order price calculation: the location as an adcode with coordinates, a
 * coupon, the delivery type, the goods, the weight, the recipient and a remark. @Parcelize makes
 * it Parcelable so it can pass between Android components, and @SerializedName sets the JSON key
 * each field maps to in Gson.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderCalcRequestBean(
        @SerializedName(value = "adcode") val adCode: String,
        @SerializedName(value = "latitude") val latitude: Double,
        @SerializedName(value = "longitude") val longitude: Double,
        @SerializedName(value = "coupon_id")
        var couponId: String = "0",
        @SerializedName(value = "distribute_type") val distributeType: Int,
        @SerializedName(value = "goods_type") val goodsType: String?,
        @SerializedName(value = "weight")
        var weight: Int,
        @SerializedName(value = "number") val number: String?,
        @SerializedName(value = "address") val address: String?,
        @SerializedName(value = "person") val person: String?,
        @SerializedName(value = "mobile") val mobile: String?,
        @SerializedName(value = "remark") val remark: String?,
        @Expose(serialize = false, deserialize = false)
        var payPrice: Double,
        @Expose(serialize = false, deserialize = false)
        var orderPrice: Double,
        @Expose(serialize = false, deserialize = false)
        var couponName: String?,
        @Expose(serialize = false, deserialize = false)
        val goodsTypeName: String?
) : Parcelable
