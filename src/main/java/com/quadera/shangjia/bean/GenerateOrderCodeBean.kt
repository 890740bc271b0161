/*
 * Gson model whose "info" holds an array of order codes and a price. Info overrides equals and
 * hashCode because Kotlin arrays otherwise compare by identity.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class GenerateOrderCodeBean(
    @SerializedName("info")
    val info: Info
) {
    data class Info (
        @SerializedName("order_code")
        val orderList : Array<String>,
        @SerializedName("price")
        val price: Double
    ){
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Info

            // contentEquals compares the codes element by element in order, so two separately
            // parsed arrays with the same codes are equal.
            if (!orderList.contentEquals(other.orderList)) return false
            if (price != other.price) return false

            return true
        }

        override fun hashCode(): Int {
            // The hash starts from the array contents, not its identity, which keeps hashCode
            // consistent with equals.
            var result = orderList.contentHashCode()
            result = 31 * result + price.hashCode()
            return result
        }
    }

}
