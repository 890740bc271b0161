/*
 * Gson model of an ad response whose info object carries an image and a link.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class AdBean(
    @SerializedName("info")
    val info: Info
) {
    data class Info(
        @SerializedName("image")
        val image: String,
        @SerializedName("link")
        val link: String
    )
}
