/*
 * Holds the timeout options read from the JSON "info" list.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class OrderTimeoutBean(
        @SerializedName(value = "info") val info: List<Info>
) {
    /**
     * Each option has a default string, an integer index, a minute value stored as a string, and a
     * label.
     */
    data class Info(
            @SerializedName(value = "default") val default: String,
            @SerializedName(value = "index") val index: Int,
            @SerializedName(value = "minute") val minute: String,
            @SerializedName(value = "label") val label: String
    )
}
