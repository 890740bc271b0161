/*
 * Clears the EditText when a press starts to the right of the shared x threshold.
 */
package app.util

import android.view.MotionEvent
import android.view.View
import kotlin.jvm.internal.Ref

class ClearButtonTouchListener(
   private val ref: Ref.IntRef,
   private val watcher: ClearButtonWatcher
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return when (event.action) {
            // Only that DOWN event is consumed. All other events fall through to the EditText's
            // normal handling.
            MotionEvent.ACTION_DOWN -> if (event.x > ref.element) { watcher.editText.text.clear(); true } else false
            else -> false
        }
    }
}
