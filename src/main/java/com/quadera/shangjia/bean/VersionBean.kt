/*
 * Maps a version-check response for Gson, where info carries the build number, content text, link,
 * forced flag and version string.
 */
package com.quadera.shangjia.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

data class VersionBean(
        @SerializedName("info")
        val info: Info
) {
    @Parcelize
    data class Info(
            @SerializedName("build")
            val build: Int,
            @SerializedName("content")
            val content: String,
            @SerializedName("link")
            val link: String,
            @SerializedName("is_forced")
            var forceUpdate: Boolean,
            @SerializedName("version")
            val version: String
    ) : Parcelable
}
