/*
 * Gson model holding the four String fields of an image captcha response, each bound to its JSON
 * key by @SerializedName.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class ImgCaptchaBean(
    @SerializedName("base64")
    val base64: String,
    @SerializedName("captcha")
    val captcha: String,
    @SerializedName("header")
    val header: String,
    @SerializedName("token")
    val token: String
)
