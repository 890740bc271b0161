/*
 * Stores one ad as a Realm record keyed by integer id, with separate image, link and visibility
 * fields for a home-screen ad.
 */
package com.quadera.shangjia.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Defaults on every parameter give Realm the no-argument constructor it needs, so `homeAdIsShow`
 * starts false.
 */
open class Ad(
        @PrimaryKey var id: Int = 0,
        var image: String? = null,
        var link: String? = null,
        var homeAdImage: String? = null,
        var homeAdLink: String? = null,
        var homeAdIsShow: Boolean = false) : RealmObject()
