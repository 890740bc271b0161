package com.quadera.shangjia.entity

import android.os.Parcelable

import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

import kotlinx.android.parcel.Parcelize

/**
 * 地址。
 */
@Parcelize
open class Address(
        @Index var createTime: Long? = null,
        var name: String? = null,
        @PrimaryKey var address: String? = null,
        var district: String? = null,
        var adcode: String? = null,
        var latitude: Double? = null,
        var longitude: Double? = null,
        var isHistory: Boolean = false
) : RealmObject(), Parcelable
