/*
 * Gson model for a city list, where each element of the "items" array maps to one Item.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class CityBean(
    val items: List<Item>
) {

    data class Item(
        @SerializedName("center") val center: String,
        @SerializedName("city_name") val cityName: String,
        @SerializedName("citycode") val cityCode: String,
        @SerializedName("code") val code: String,
        @SerializedName("enabled") val enabled: Int,
        @SerializedName("full_name") val fullName: String,
        @SerializedName("id") val id: String,
        @SerializedName("letter") val letter: String,
        @SerializedName("name") val name: String
    )
}
