/*
 * Holds a prefix and a token, either of which may be null.
 */
package com.quadera.shangjia.bean

data class QiNiuBean(
    val prefix: String?,
    val token: String?
)
