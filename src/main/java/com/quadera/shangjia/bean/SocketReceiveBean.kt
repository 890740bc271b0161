/*
 * Gson model for an incoming message. The header fields are mapped directly, while data stays a
 * raw JsonElement so that callers can parse it later into Order, Cmd or another shape.
 */
package com.quadera.shangjia.bean

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Since data has no default, Kotlin generates no no-arg constructor, so Gson builds the object
 * without running it and the other defaults do not fill absent keys.
 */
data class SocketReceiveBean(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("action")
    val action: Boolean = false,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("msg_id")
    val msgId: String = "",
    @SerializedName("data")
    val data: JsonElement
) {
    data class Order(
        @SerializedName("order_code")
        val orderCode: String = "",
        @SerializedName("order_status")
        val orderStatus: Int = 0
    )

    data class Cmd(
        @SerializedName("cmd_type")
        val cmdType: Int
    )
}
