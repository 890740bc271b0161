package com.quadera.shangjia.activity.register

import android.widget.TextView
import app.util.trimSpace

/**
 * A field is valid when its space-trimmed text is exactly 11 characters long.
 */
object PhoneNumberValidator : (TextView) -> Boolean {
    override fun invoke(p1: TextView): Boolean {
        return p1.trimSpace().length == 11
    }
}
