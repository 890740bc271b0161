/*
 * Models a coupon list as decoded by Gson, where each @SerializedName key maps a source field to a
 * Kotlin property. The outer class holds the item list and two counters, and each nested Item
 * describes one coupon.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

/**
 * Nothing here ties usableCount or count to the size of items, so they hold whatever the source
 * supplies.
 */
data class CouponBean(

    @SerializedName("items")
    val items: ArrayList<Item> = arrayListOf(),
    @SerializedName("usableCount")
    val usableCount: Int = 0,
    @SerializedName("count")
    val count: Int = 0
) {

    @Parcelize
    data class Item(
        @SerializedName("agent_id")
        val agentId: Int = 0,
        @SerializedName("area_name")
        val areaName: String = "",
        @SerializedName("coupon_info")
        val couponInfo: String = "",
        @SerializedName("coupon_max_money")
        val couponMaxMoney: String = "",
        @SerializedName("coupon_min_amount")
        val couponMinAmount: String = "",
        @SerializedName("distribute_id")
        val distributeId: Int = 0,
        @SerializedName("end_date")
        val endDate: String = "",
        @SerializedName("end_time")
        val endTime: Int = 0,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("is_chosen")
        var isChosen: Int = 0,
        @SerializedName("is_usable")
        val isUsable: Boolean,
        @SerializedName("money")
        val money: Double,
        @SerializedName("rule_type")
        val ruleType: Int = 0,
        @SerializedName("start_date")
        val startDate: String = "",
        @SerializedName("start_time")
        val startTime: Int = 0,
        @SerializedName("title")
        val title: String = "",
        @SerializedName("web_coupon_info")
        val webCouponInfo: String?
    ) : Parcelable
}
