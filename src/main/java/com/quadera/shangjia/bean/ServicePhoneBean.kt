/*
 * Reads the customer_phone key of an info object into servicePhone.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class ServicePhoneBean(


    @SerializedName("info")
    val info: Info
) {

    data class Info(
        @SerializedName("customer_phone")
        val servicePhone: String
    )
}
