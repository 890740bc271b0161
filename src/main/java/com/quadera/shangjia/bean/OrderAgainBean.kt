/*
 * Gson maps a JSON response onto these immutable classes: a numeric status plus an Info block with
 * one order's sender and receiver contacts, addresses, coordinates, area codes and goods details.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by their SerializedName keys and bypasses this constructor, so an omitted key
 * leaves a non-null field null or zero.
 */
data class OrderAgainBean(
    @SerializedName("info")
    val info: Info,
    @SerializedName("status")
    val status: Int
) {
    /**
     * The JSON key "adcode" lands in senderAdCode, while the receiver's code uses
     * "receiver_adcode"; renaming a property is safe only while its SerializedName stays
     * unchanged.
     */
    data class Info(
        @SerializedName("adcode")
        val senderAdCode: String,
        @SerializedName("distribute_type")
        val distributeType: Int,
        @SerializedName("goods_type")
        val goodsType: Int,
        @SerializedName("order_name")
        val orderName: String,
        @SerializedName("order_note")
        val orderNote: String,
        @SerializedName("order_type")
        val orderType: Int,
        @SerializedName("receiver_address")
        val receiverAddress: String,
        @SerializedName("receiver_lat")
        val receiverLat: Double,
        @SerializedName("receiver_lng")
        val receiverLng: Double,
        @SerializedName("receiver_mobile")
        val receiverMobile: String,
        @SerializedName("receiver_number")
        val receiverNumber: String,
        @SerializedName("receiver_person")
        val receiverPerson: String,
        @SerializedName("receiver_adcode")
        val receiverAdcode: String,
        @SerializedName("sender_address")
        val senderAddress: String,
        @SerializedName("sender_lat")
        val senderLat: Double,
        @SerializedName("sender_lng")
        val senderLng: Double,
        @SerializedName("sender_mobile")
        val senderMobile: String,
        @SerializedName("sender_number")
        val senderNumber: String,
        @SerializedName("sender_person")
        val senderPerson: String,
        @SerializedName("weight")
        val weight: Int
    )
}
