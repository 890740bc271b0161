/*
 * EditText and TextView extensions for a clear button, phone-number formatting while typing,
 * read-only ellipsized text and removing spaces.
 */
package app.util

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * The current compound drawables are captured here and restored whenever the text becomes empty.
 */
infix fun EditText.addClearButton(drawable: Drawable) =
    addTextChangedListener(ClearButtonWatcher(this, compoundDrawables, drawable))

inline fun EditText.addPhoneTextWatcher() {

    // This flag is captured per call and shared with the watcher below.
    var ignore = false
    // This replaces any existing filters and caps input at 13 characters.
    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {

            // setText below calls back into this watcher; skip that nested call
            if (ignore) {
                ignore = false
                return
            }

            val start = selectionStart
            val lengthBefore = length()

            // The flag must be set before setText, because setText re-enters afterTextChanged
            // synchronously.
            ignore = true
            setText(text.toString().formatPhone())

            val lengthAfter = length()
            var position = start
            // If the text grew, a cursor that was at the end moves one further. The cursor also
            // steps past a whitespace character at its new spot. Example: start 3, before 3, after
            // 4 puts the cursor at 4.
            if (lengthAfter > lengthBefore) {
                if (start == lengthBefore) position++
                if (position >= 0 && lengthAfter > position && text[position].isWhitespace()) position++
            }

            // This keeps the cursor within 0 to lengthAfter.
            if (position <= lengthAfter) setSelection(position.coerceAtLeast(0))
            else setSelection(lengthAfter.coerceAtLeast(0))
        }
    })
}

fun EditText.setTextWithEllipsize(text: String?, ellipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END) {
    setText(text, TextView.BufferType.NORMAL)
    // Clearing the key listener stops keyboard editing, leaving the text display-only.
    keyListener = null
    this.ellipsize = ellipsize
}

/**
 * Only the ' ' character is removed; tabs and other whitespace stay.
 */
inline fun TextView.trimSpace() = if (length() == 0) "" else text.filter { it != ' ' }.toString()
