package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

/**
 * 地址列表返回数据
 */
data class AddressResultBean(
    @SerializedName("items")
    val data: ArrayList<Data> = arrayListOf()
) {

    /**
     * Parcelable so an address travels in Intent extras. The order of the properties is the one
     * AddOrderActivity passes positionally; areaName, remark, sellerId, type and createTime are
     * only carried, not read.
     */
    @Parcelize
    data class Data(
        @SerializedName("adcode")
        val adCode: String,
        @SerializedName("address")
        val address: String?,
        @SerializedName("area_name")
        val areaName: String?,
        @SerializedName("default")
        val default: Boolean,
        @SerializedName("remark")
        val remark: String?,
        @SerializedName("house_number")
        val detail: String?,
        @SerializedName("id")
        val id: String,
        @SerializedName("latitude")
        val latitude: Double,
        @SerializedName("longitude")
        val longitude: Double,
        @SerializedName("name")
        val name: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("seller_id")
        val sellerId: Int?,
        @SerializedName("type")
        val type: Int?,
        @SerializedName("create_time")
        val createTime: Long,
        @SerializedName("disabled")
        val disabled: Boolean,
        @SerializedName("city_code")
        val cityCode: String
    ) : Parcelable

}
