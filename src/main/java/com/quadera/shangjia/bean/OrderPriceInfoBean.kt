/*
 * Wraps the price description entries read from the JSON "items" key.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class OrderPriceInfoBean(
        @SerializedName("items") val items: List<PriceDescBean>
)
