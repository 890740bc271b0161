package com.quadera.shangjia.activity.register

import android.view.MotionEvent
import android.view.View

import app.pay.ViewFilter

/**
 * Re-checks one filtered view on each touch event and updates the shared button.
 */
class TouchListenerUpdater(
    private val index: Int,
    private val pair: Pair<View, (View) -> Boolean>,
    private val it: ViewFilter<View>,
    private val view: View?
) : View.OnTouchListener {

    override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
        it.results[index] = pair.second.invoke(pair.first)
        for (i in it.results) {
            if (!i) {
                view?.isEnabled = false
                return false
            }
        }
        view?.isEnabled = true
        // Returning false leaves the touch unconsumed, so the view still handles it as usual.
        return false
    }

}
