/*
 * Gson fills these fields from JSON, matching the keys given in each SerializedName annotation.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class InitWeightBean(

    @SerializedName("notice")
    val notice : List<String> = emptyList(),

    @SerializedName("weight")
    val weight: Int,

    @SerializedName("business")
    val business: Business,

    @SerializedName("status")
    val status: Int,

    ) {
    /**
     * Read from the business key: a disabled flag plus tip text.
     */
    data class Business(
        @SerializedName("disabled")
        val disabled: Boolean,

        @SerializedName("tip")
        val tip: String,
    )
}
