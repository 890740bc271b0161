/*
 * Wraps the host string inside an info object, mapped through SerializedName.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class ResourcesConfigBean(


    @SerializedName("info")
    val info: Info
) {

    data class Info(
        @SerializedName("host")
        val host: String
    )
}
