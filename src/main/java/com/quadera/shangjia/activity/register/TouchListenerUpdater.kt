/*
 * Re-evaluates one view's check each time it is touched, stores the result in its slot and enables
 * the button only if all slots are true.
 */
package com.quadera.shangjia.activity.register

import android.view.MotionEvent
import android.view.View

import app.pay.ViewFilter

class TouchListenerUpdater(
    private val index: Int,
    private val pair: Pair<View, (View) -> Boolean>,
    private val viewFilter: ViewFilter<View>,
    private val button: View?
) : View.OnTouchListener {

    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        viewFilter.results[index] = pair.second.invoke(pair.first)
        for (result in viewFilter.results) {
            if (!result) {
                button?.isEnabled = false
                return false
            }
        }
        button?.isEnabled = true
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false
    }

}
