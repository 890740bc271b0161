/*
 * Gson model for a reply that nests its recognised fields under "info".
 */
package com.quadera.shangjia.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

data class CharRecognition(
@SerializedName("info") val info: Info
) {

    @Parcelize
    data class Info(
        @SerializedName("address") val address: String?,
        @SerializedName("mobile") val mobile: String?,
        @SerializedName("number") val number: String?,
        @SerializedName("person") val person: String?
    ) : Parcelable
}
