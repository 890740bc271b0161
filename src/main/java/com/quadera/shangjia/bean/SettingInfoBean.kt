/*
 * Gson model for a settings response: the JSON object under "info" maps to Info, and its
 * "order_receive_timeout" object maps to the nested OrderReceiveTimeout.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class SettingInfoBean(
    @SerializedName("info")
    val info: Info
) {
    data class Info(
        @SerializedName("secret_payment")
        val secretPayment: Int,
        @SerializedName("set_pay_password")
        val setPayPassword: Int,
        @SerializedName("order_receive_timeout")
        val orderReceiveTimeout: OrderReceiveTimeout
    ) {
        /**
         * Each of index, label and minute is read from its own JSON key of the timeout object.
         */
        data class OrderReceiveTimeout(
            @SerializedName("index")
            val index: Int,
            @SerializedName("label")
            val label: String,
            @SerializedName("minute")
            val minute: Int
        )
    }
}
