/*
 * Wraps the Gson-parsed detail of a single notice. The info field is nullable and has no default,
 * so callers must handle a response that lacks it.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * 公告详情返回参数
 */
data class NoticeDetailBean(
    @SerializedName("info")
    val info: Info?
) {


    /**
     * Carries the same keys as NoticeBean.Item plus source, but it is not Parcelable, so it cannot
     * be passed through an Intent or Bundle as it is.
     */
    data class Info(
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
        val title: String = "",
        @SerializedName("source")
        val source: String = ""
    )
}
