/*
 * Holds one page of messages together with the total the server reports.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * 消息列表返回数据，只含消息列表显示的字段
 */
data class MessageBean(
    @SerializedName("items")
    val items: ArrayList<Item> = arrayListOf(),
    @SerializedName("total")
    val total: Int = 0
) {
    /**
     * Every field has a default, so Gson can build an Item through the no-argument constructor,
     * and a missing key keeps its default.
     */
    data class Item(
        @SerializedName("title")
        val title: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("create_date")
        val createDate: String = "",
        // 0 unread, 1 read
        @SerializedName("is_read")
        val isRead: Int = 0
    )
}
