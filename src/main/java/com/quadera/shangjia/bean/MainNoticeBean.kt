package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

/**
 * 首页公告：弹窗公告与滚动公告，各自可以没有
 */
data class MainNoticeBean(
    @SerializedName("popup")
    val popup: NoticeBean.Item? = null,
    @SerializedName("roll")
    val roll: NoticeBean.Item? = null
)
