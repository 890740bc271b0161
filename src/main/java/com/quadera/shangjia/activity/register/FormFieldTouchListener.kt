/*
 * On every touch, re-runs one form field's condition, stores the result in that field's slot of
 * the shared ViewFilter results, and enables the button only when all slots are true. Returning
 * false leaves the touch unconsumed.
 */
package com.quadera.shangjia.activity.register

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.pay.ViewFilter
import kotlin.Pair

class FormFieldTouchListener(
    private val index: Int,
    private val pair: Pair<TextView, (TextView) -> Boolean>,
    private val viewFilter: ViewFilter<TextView>,
    private val button: View?
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        viewFilter.results[index] = pair.second.invoke(pair.first)
        button?.isEnabled = viewFilter.results.all { it }
        return false
    }
}
