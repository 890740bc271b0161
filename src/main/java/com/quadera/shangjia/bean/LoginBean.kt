/*
 * Gson parses a login response into this tree: a token with a user record, which in turn nests
 * that user's area record, each field bound by its SerializedName key.
 */
package com.quadera.shangjia.bean

import com.google.gson.annotations.SerializedName

data class LoginBean(
    @SerializedName("token")
    val token: String,

    @SerializedName("userinfo")
    val userinfo: Userinfo
) {
    /**
     * User record under the userinfo key; merchant_name and seller_type_name keep their JSON
     * spelling, while state_str is read into stateStr.
     */
    data class Userinfo(
        @SerializedName("adcode")
        val adcode: String,

        @SerializedName("area")
        val area: Area,

        @SerializedName("id")
        val id: Int,

        @SerializedName("merchant_name")
        val merchant_name: String,

        @SerializedName("seller_type_name")
        val seller_type_name: String,

        @SerializedName("state_str")
        val stateStr: String
    ) {
        /**
         * Area record nested in userinfo; coordinates arrive as strings, and snake_case keys such
         * as city_name map to camelCase fields.
         */
        data class Area(
            @SerializedName("agent_id")
            val agentId: String,

            @SerializedName("center")
            val center: String,

            @SerializedName("city_name")
            val cityName: String,

            @SerializedName("citycode")
            val citycode: String,

            @SerializedName("code")
            val code: String,

            @SerializedName("full_name")
            val fullName: String,

            @SerializedName("id")
            val id: Int,

            @SerializedName("latitude")
            val latitude: String,

            @SerializedName("longitude")
            val longitude: String,

            @SerializedName("name")
            val name: String
        )
    }
}
