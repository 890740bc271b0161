/*
 * Holds one payment option: an image Int, label text, source string and enabled flag.
 */
package com.quadera.shangjia.bean

data class PayTypeBean(
    val payImg: Int,
    val payWayTxt: String,
    val paySource: String,
    val isEnable: Boolean,
)
