/*
 * Holds transaction records parsed by Gson, with each JSON key bound to a property through
 * @SerializedName, so Kotlin properties can be renamed freely but the annotation strings must
 * match the server keys.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Groups Item entries under one date string; this total is an Int while each Item total is a
 * Double.
 */
data class TransactionRecordBean(
    @SerializedName("date")
    val date: String,
    @SerializedName("items")
    val items: ArrayList<Item>,
    @SerializedName("total")
    val total: Int,
    @SerializedName("time")
    val time: Long
) {
    /**
     * One record; inoutType and paySource arrive as Int codes, each paired with a display string
     * in the matching Str field.
     */
    data class Item(
        @SerializedName("consume_type")
        val consumeType: Int,
        @SerializedName("create_date")
        val createDate: String,
        @SerializedName("create_time")
        val createTime: Long,
        @SerializedName("inout_type")
        val inoutType: Int,
        @SerializedName("inout_type_str")
        val inoutTypeStr: String,
        @SerializedName("pay_source")
        val paySource: Int,
        @SerializedName("pay_source_str")
        val paySourceStr: String,
        @SerializedName("record_id")
        val recordId: Int,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("total")
        val total: Double,
        @SerializedName("total_fee")
        val totalFee: Double
    )
}
