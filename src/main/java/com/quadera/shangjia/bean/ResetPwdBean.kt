/*
 * Carries one key string, read by its own property name.
 */
package com.quadera.shangjia.bean

data class ResetPwdBean(
    val key: String
)
