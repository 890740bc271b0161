/*
 * Holds payment parameters read from JSON by Gson, nested under the key "info"; SerializedName
 * maps each wire key to a property, so partnerid becomes mchId and package becomes packageX.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class ThirdPayBean (
    @SerializedName("info")
    val thirdPay: ThirdPay
) {
    /**
     * Every field is a non-null String, so numeric-looking values such as timestamp are kept as
     * text.
     */
    data class ThirdPay (
        @SerializedName("pay_code")
        val payCode: String,
        @SerializedName("trade_type")
        val tradeType: String,
        @SerializedName("appid")
        val appid: String,
        @SerializedName("partnerid")
        val mchId: String,
        @SerializedName("noncestr")
        val nonceStr: String,
        @SerializedName("package")
        val packageX: String,
        @SerializedName("sign")
        val sign: String,
        @SerializedName("prepayid")
        val prepayId: String,
        @SerializedName("signType")
        val signType: String,
        @SerializedName("timestamp")
        val timeStamp: String,
        @SerializedName("pay_url")
        val payUrl: String,
        @SerializedName("pay_params")
        val payParams: String
    )
}
