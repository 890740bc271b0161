package com.quadera.shangjia.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 用户信息
 */
open class User(
        @PrimaryKey var id: Int = 0,
        var userId: Int? = null,
        var userPhone: String? = null,
        var merchantName: String? = null,
        var token: String? = null,
        var adCode: String? = null,
        var cityCode: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null
) : RealmObject()
