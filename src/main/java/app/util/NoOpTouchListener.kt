/*
 * Touch listener that never consumes events, exposed as one shared instance.
 */
package app.util

import android.view.MotionEvent
import android.view.View

class NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = false
    companion object { val NO_OP = NoOpTouchListener() }
}
