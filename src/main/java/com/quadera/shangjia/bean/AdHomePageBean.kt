/*
 * Gson model of a home-page ad whose info maps image, link, is_show, status and title, with image
 * and link renamed to homePageImage and homePagelink.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class AdHomePageBean(
    @SerializedName("info")
    val info: Info
) {
    data class Info(
        @SerializedName("image")
        val homePageImage: String,
        @SerializedName("is_show")
        val isShow: Boolean,
        @SerializedName("link")
        val homePagelink: String,
        @SerializedName("status")
        val status: Int,
        @SerializedName("title")
        val title: String
    )
}
