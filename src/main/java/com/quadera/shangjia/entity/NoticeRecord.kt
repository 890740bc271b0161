package com.quadera.shangjia.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 通知记录。
 */
open class NoticeRecord(@PrimaryKey var id: String? = null) : RealmObject()
