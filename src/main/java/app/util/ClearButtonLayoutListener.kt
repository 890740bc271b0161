/*
 * One-shot layout listener that computes the clear icon's left-edge x once the EditText has been
 * laid out. It writes the value into the IntRef that the touch listener reads.
 */
package app.util

import android.graphics.Rect
import android.view.View
import kotlin.jvm.internal.Ref

class ClearButtonLayoutListener(
    private val ref: Ref.IntRef,
    private val rect: Rect,
    private val watcher: ClearButtonWatcher
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removing itself first means only the first layout change after registration updates the
        // threshold.
        view.removeOnLayoutChangeListener(this)
        ref.element = watcher.editText.width - watcher.editText.paddingRight -
                watcher.clearIcon.intrinsicWidth - rect.left - rect.right
    }
}
