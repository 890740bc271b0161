/*
 * Holds one transaction record read from JSON by Gson, nested under the key "info", with a
 * top-level integer "type" beside it.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class TransactionDetailBean (
    @SerializedName("info")
    val info: TransactionDetail,
    @SerializedName("type")
    val type: Int
) {
    /**
     * Only serviceCode may be null; inout_type and pay_source arrive both as integers and as text,
     * creation comes as a date string plus a Long, and total is an Int while total_fee is a
     * String.
     */
    data class TransactionDetail (
        @SerializedName("consume_type")
        val consumeType: Int,
        @SerializedName("create_date")
        val createDate: String,
        @SerializedName("create_time")
        val createTime: Long,
        @SerializedName("id")
        val id: Int,
        @SerializedName("inout_type")
        val inoutType: Int,
        @SerializedName("inout_type_str")
        val inoutTypeStr: String,
        @SerializedName("pay_source")
        val paySource: Int,
        @SerializedName("pay_source_str")
        val paySourceStr: String,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("total")
        val total: Int,
        @SerializedName("total_fee")
        val totalFee: String,
        @SerializedName("trade_code")
        val tradeCode: String,
        @SerializedName("service_code")
        val serviceCode: String?
    )
}
