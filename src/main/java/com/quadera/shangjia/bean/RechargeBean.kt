/*
 * Models a recharge response: a status code and an Info block carrying the balance, a rule text
 * and the offered recharge items. Gson fills the nested Item, Info and outer bean through the
 * SerializedName keys.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class RechargeBean(
    @SerializedName("info")
    val info: Info,
    @SerializedName("status")
    val status: Int
) {
    data class Info(
        @SerializedName("balance")
        val balance: String,
        @SerializedName("items")
        val items: List<Item>,
        @SerializedName("rule")
        val rule: String
    ) {
        data class Item(
            @SerializedName("create_time")
            val createTime: String,
            @SerializedName("disable")
            val disable: Int,
            @SerializedName("give")
            val give: Double,
            @SerializedName("givestr")
            val givestr: String,
            @SerializedName("id")
            val id: String,
            @SerializedName("is_give")
            val isGive: Int,
            @SerializedName("money")
            val money: String,
            @SerializedName("type")
            val type: Int
        )
    }
}
