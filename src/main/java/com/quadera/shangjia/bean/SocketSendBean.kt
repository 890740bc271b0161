package com.quadera.shangjia.bean

import android.os.Build

import com.google.gson.annotations.SerializedName

/**
 * Socket 发送实体
 */

data class SocketSendBean<out T>(
    @SerializedName("type")
    val type: String = "cmd",


    @SerializedName("appid")
    val appId: String = "100022",

    @SerializedName("uid")
    var uid: String,


    @SerializedName("data")
    val data: T
) {
    //1. 发送位置与手机信息
    data class LocationInfo(
        @SerializedName("appid")
        val appId: String = "100022",

        @SerializedName("cmd_type")
        val cmdType: Int = 101,//对应特定的cmd命令 101:设备信息

        //info：扩展字段，默认为设备型号与系统版本
        @SerializedName("info")
        val info: String = "Android:" + Build.PRODUCT + ",OS:" + Build.VERSION.SDK_INT,

        @SerializedName("lat")
        var lat: Double = 0.0,

        @SerializedName("lng")
        var lng: Double = 0.0,

        @SerializedName("lm_id")
        var lmId: String?,

        @SerializedName("name")
        var name: String?,

        @SerializedName("speed")
        val speed: String = "0",


        @SerializedName("uid")
        var uid: String,

        @SerializedName("url")
        val url: String = "",


        @SerializedName("version")
        var version: String
    )

    //2 app前后台状态
    data class AppStatusInfo(
        @SerializedName("cmd_type")
        val cmdType: Int = 102,//对应特定的cmd命令,App前后台状态

        @SerializedName("isForeground")
        var isForeground: Int = 0
    )

}
