/*
 * Holds one page of notices that Gson parses from JSON, using the keys in the SerializedName
 * annotations: the items list plus a total count. Each Item is Parcelable through Parcelize, so it
 * can be put into an Intent or Bundle.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import kotlinx.android.parcel.Parcelize

/**
 * 公告返回数据
 */
data class NoticeBean(
    @SerializedName("items")
    val items: ArrayList<Item> = arrayListOf(),
    @SerializedName("total")
    val total: Int = 0
) {


    /**
     * Every parameter has a default, so Kotlin gives Item a no-argument constructor and keys
     * missing from the JSON keep these values.
     */
    @Parcelize
    data class Item(
        @SerializedName("agent_id")
        val agentId: Int = 0,
        @SerializedName("content")
        val content: String = "",
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("show_type")
        val showType: Int = 0,
        @SerializedName("show_type_value")
        val showTypeValue: String = "",
        @SerializedName("start_date")
        val startDate: String = "",
        @SerializedName("start_time")
        val startTime: Long = 0,
        @SerializedName("title")
        val title: String = ""
    ) : Parcelable

}
