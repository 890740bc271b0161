/*
 * Field condition that passes only when the view's text has exactly 11 characters after trimSpace.
 */
package com.quadera.shangjia.activity.register

import android.widget.TextView
import app.util.trimSpace

object PhoneNumberValidator : (TextView) -> Boolean {
    override fun invoke(view: TextView): Boolean {
        return view.trimSpace().length == 11
    }
}
