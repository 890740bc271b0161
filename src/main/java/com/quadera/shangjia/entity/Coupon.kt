package com.quadera.shangjia.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 优惠券。
 */
open class Coupon(
        @PrimaryKey var id: String? = null
) : RealmObject()
