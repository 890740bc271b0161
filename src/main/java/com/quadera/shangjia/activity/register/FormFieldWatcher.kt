/*
 * After each edit of a form field, re-evaluates that field's condition into its index of the
 * shared ViewFilter results and enables the given button only when every result is true.
 */
package com.quadera.shangjia.activity.register

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import app.pay.ViewFilter
import kotlin.Pair

class FormFieldWatcher(
    private val index: Int,
    private val pair: Pair<TextView, (TextView) -> Boolean>,
    private val viewFilter: ViewFilter<TextView>,
    private val button: View?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        viewFilter.results[index] = pair.second.invoke(pair.first)
        // With a null button, only the stored result changes.
        button?.isEnabled = viewFilter.results.all { it }
    }
}
