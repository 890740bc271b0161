/*
 * Gson model for a response whose "info" object groups three nested sections, each its own data
 * class. Every leaf value is a String, so callers must parse any numbers themselves.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class DataBean(
    @SerializedName("info")
    val info: Info
) {
    data class Info(
        @SerializedName("month_order")
        val monthOrder: MonthOrder,
        @SerializedName("month_water")
        val monthWater: MonthWater,
        @SerializedName("today")
        val today: Today
    ) {
        data class MonthOrder(
            @SerializedName("cancel")
            val cancel: String,
            @SerializedName("finish")
            val finish: String
        )

        data class MonthWater(
            @SerializedName("amount")
            val amount: String,
            @SerializedName("recharge")
            val recharge: String,
            @SerializedName("refund")
            val refund: String
        )

        data class Today(
            @SerializedName("amount")
            val amount: String,
            @SerializedName("count")
            val count: String
        )
    }
}
