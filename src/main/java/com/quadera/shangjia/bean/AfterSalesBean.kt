/*
 * Holds a JSON response as read by Gson, where each SerializedName string, not the Kotlin property
 * name, decides which JSON key fills a field. The outer object carries a numeric status next to a
 * nested info object, which holds order, refund, address, price and user fields.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * The status here reads the top-level "status" key. It is separate from the "status" key inside
 * info, which Gson puts in statusType, so the two values never overwrite each other.
 */
data class AfterSalesBean(
    @SerializedName("info")
    val info: Info,
    @SerializedName("status")
    val status: Int
) {
    /**
     * Some keys are renamed on the way in, such as "image" to imageUrlList and "status" to
     * statusType. Renaming a property therefore leaves parsing unchanged, while editing an
     * annotation string changes which key is read. Of all the fields, only imageUrlList is
     * declared nullable.
     */
    data class Info(
        @SerializedName("adcode")
        val adcode: Int,
        @SerializedName("agent_id")
        val agentId: Int,
        @SerializedName("create_date")
        val createDate: String,
        @SerializedName("create_time")
        val createTime: Long,
        @SerializedName("finish_date")
        val finishDate: String,
        @SerializedName("finish_time")
        val finishTime: Long,
        @SerializedName("forfeit")
        val forfeit: String,
        @SerializedName("handle_remark")
        val handleRemark: String,
        @SerializedName("handle_remark1")
        val handleRemark1: String,
        @SerializedName("helper_id")
        val helperId: Int,
        @SerializedName("id")
        val id: Int,
        @SerializedName("image")
        val imageUrlList: List<String>?,
        @SerializedName("order_code")
        val orderCode: String,
        @SerializedName("receiver_address")
        val receiverAddress: String,
        @SerializedName("redress")
        val redress: Double,
        @SerializedName("redress_str")
        val redressStr: String,
        @SerializedName("refund_type")
        val refundType: Int,
        @SerializedName("refund_type_str")
        val refundTypeStr: String,
        @SerializedName("platform_price")
        val platformPrice: Double,
        @SerializedName("freight")
        val freight: Double,
        @SerializedName("remark")
        val remark: String,
        @SerializedName("seller_id")
        val sellerId: Int,
        @SerializedName("sender_address")
        val senderAddress: String,
        @SerializedName("server_id")
        val serverId: Int,
        @SerializedName("server_type")
        val serverType: Int,
        @SerializedName("service_type")
        val serviceType: String,
        @SerializedName("service_type_str")
        val serviceTypeStr: String,
        @SerializedName("source")
        val source: Int,
        @SerializedName("status")
        val statusType: Int,
        @SerializedName("status_str")
        val statusStr: String,
        @SerializedName("total")
        val total: Double,
        @SerializedName("user_id")
        val userId: Int,
        @SerializedName("user_type")
        val userType: Int
    )
}
