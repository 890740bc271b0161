/*
 * Models the payment-start JSON read by Gson: a wrapper holding one info object, which carries the
 * payment-password flags, the order and a total price.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class PayInitBean(
    @SerializedName("info")
    val info: Info
) {
    /**
     * The JSON key price appears at two levels: here it goes into totalPrice, while Order reads
     * its own price separately.
     */
    data class Info(
        @SerializedName("is_set_paypassword")
        val isSetPaypassword: Boolean,
        @SerializedName("is_secret_payment")
        val isSecretPayment: Boolean,
        @SerializedName("order")
        val order: Order,
        @SerializedName("price")
        val totalPrice: Double
    ) {
        /**
         * Order keeps each wire field's type: payCountdown is a Long, but createTime is an Int.
         */
        data class Order(
            @SerializedName("cancel_time_setting")
            val cancelTimeSetting: Int,
            @SerializedName("create_date")
            val createDate: String,
            @SerializedName("create_date_has_year")
            val createDateHasYear: String,
            @SerializedName("create_time")
            val createTime: Int,
            @SerializedName("order_source")
            val orderSource: Int,
            @SerializedName("order_status")
            val orderStatus: Int,
            @SerializedName("order_status_name")
            val orderStatusName: String,
            @SerializedName("pay_countdown")
            val payCountdown: Long,
            @SerializedName("pay_source")
            val paySource: String,
            @SerializedName("price")
            val price: Double = 0.00
        )
    }
}
