/*
 * Re-evaluates one view's check after each text edit and enables the shared button only when every
 * check in the ViewFilter passes.
 */
package com.quadera.shangjia.activity.register

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import app.pay.ViewFilter

class TextWatcherUpdater(
    private val index: Int,
    private val pair: Pair<View, (View) -> Boolean>,
    private val viewFilter: ViewFilter<View>,
    private val button: View?
) : TextWatcher {

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun afterTextChanged(p0: Editable?) {
        // Writes only this view's slot in the results list shared with the other updaters, then
        // scans every slot.
        viewFilter.results[index] = pair.second.invoke(pair.first)
        for (result in viewFilter.results) {
            if (!result) {
                button?.isEnabled = false
                return
            }
        }
        button?.isEnabled = true
    }

}
