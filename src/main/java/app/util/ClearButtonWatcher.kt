/*
 * Text watcher that, after each edit, shows the clear icon in the end slot while text is present.
 * It restores the original drawables when the text becomes empty. The icon's left-edge threshold
 * is computed at once if the view is already laid out. Otherwise it is deferred to
 * ClearButtonLayoutListener. Both paths fill an IntRef that ClearButtonTouchListener compares
 * touch x against. The drawables array holds left, top, right, bottom at indexes 0 to 3.
 */
package app.util

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.view.ViewCompat
import kotlin.jvm.internal.Ref

class ClearButtonWatcher(
    val editText: EditText,
    val drawables: Array<Drawable?>,
    val clearIcon: Drawable
) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {
        if (editText.length() > 0) {

            editText.setCompoundDrawablesWithIntrinsicBounds(
                drawables[0], drawables[1], clearIcon, drawables[3]
            )

            // The icon's own padding is subtracted from the threshold as well.
            val padding = Rect()
            clearIcon.getPadding(padding)
            // shared with both listeners so a later layout pass updates the touch threshold
            val drawableLeft = Ref.IntRef().apply { element = 0 }

            if (ViewCompat.isLaidOut(editText) && !editText.isLayoutRequested)
                // Example: width 300, paddingRight 16, icon 24, padding 4 and 4 gives 252, so
                // touches at x above 252 clear the text.
                drawableLeft.element = editText.width - editText.paddingRight -
                        clearIcon.intrinsicWidth - padding.left - padding.right
            else
                editText.addOnLayoutChangeListener(ClearButtonLayoutListener(
                    ref = drawableLeft,
                    rect = padding,
                    watcher = this
                ))

            // A new touch listener is installed on every non-empty edit, replacing the previous
            // one.
            editText.setOnTouchListener(ClearButtonTouchListener(
                ref = drawableLeft,
                watcher = this
            ))

        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                drawables[0], drawables[1], drawables[2], drawables[3])
            // The shared no-op listener stops taps on the end area from clearing anything.
            editText.setOnTouchListener(NoOpTouchListener.NO_OP)
        }
    }
}
