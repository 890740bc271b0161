/*
 * Models order progress as a list of steps read from the JSON "items" key.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class OrderProgressBean(
        @SerializedName(value = "items") val items: List<Item>
) {
    /**
     * Each step has an on flag, its display text, and a time that may be null.
     */
    data class Item(
            @SerializedName(value = "on") val on: Boolean,
            @SerializedName(value = "str") val str: String,
            @SerializedName(value = "time") val time: String?
    )
}
