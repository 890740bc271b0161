/*
 * Maps a user-center JSON response for Gson: the root holds one info object whose snake_case keys
 * are bound to camelCase properties, with nested area and seller-type objects. Every property has
 * a default, so a missing key leaves that default in place.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class UserCenterBean(
        @SerializedName("info")
        val userInfo: UserInfo = UserInfo()
) {
    /**
     * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson uses
     * before filling fields. Missing keys therefore keep these values, and couponCount falls back
     * to "--" rather than an empty string.
     */
    data class UserInfo(
            @SerializedName("adcode")
            val adCode: Int = 0,
            @SerializedName("address")
            val address: String = "",
            @SerializedName("area")
            val area: Area = Area(),
            @SerializedName("balance")
            val balance: Double = 0.00,
            @SerializedName("id")
            val id: Int = 0,
            @SerializedName("latitude")
            val latitude: String = "",
            @SerializedName("longitude")
            val longitude: String = "",
            @SerializedName("merchant_name")
            val merchantName: String = "",
            @SerializedName("merchant_type")
            val merchantType: Int = 0,
            @SerializedName("seller_phone")
            val sellerPhone: Long = 0,
            @SerializedName("sellerType")
            val sellerType: SellerType = SellerType(),
            @SerializedName("seller_type_name")
            val sellerTypeName: String = "",
            @SerializedName("coupon_count")
            val couponCount: String = "--"
    ) {
        /**
         * Area and SellerType default to empty instances, so area and sellerType are not null when
         * their keys are absent.
         */
        data class Area(
                @SerializedName("city_name")
                val cityName: String = "",
                @SerializedName("code")
                val code: Int = 0,
                @SerializedName("full_name")
                val fullName: String = "",
                @SerializedName("name")
                val name: String = ""
        )

        data class SellerType(
                @SerializedName("type_id")
                val typeId: Int = 0,
                @SerializedName("type_name")
                val typeName: String = ""
        )
    }
}
