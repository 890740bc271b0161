/*
 * Lets the user edit an order note of at most 100 characters and return it to the caller. A
 * ViewFilter pairs each view with a validator and keeps one Boolean per view in results. The
 * commit button is enabled only while every result is true, and each text change updates the
 * result and rechecks this. The note from the "orderNote" extra is prefilled, and the edited text
 * goes back under the same key with RESULT_OK.
 */
package com.quadera.shangjia.activity.order.add

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.pay.ViewFilter
import com.google.android.material.textfield.TextInputEditText
import com.quadera.lib.activity.StaticActivity
import com.quadera.shangjia.R

/**
 * 订单备注
 */
class OrderNoteActivity : StaticActivity() {

    override fun getMainLayoutId(): Int = R.layout.activity_order_note

    override fun initViews() {
        val viewFilter = ViewFilter<TextView>()
        // For example, a 101-character note makes this false and disables commit.
        viewFilter.addView(findViewById(R.id.UI_NoteContent)) {
            it.length() <= 100
        }
        val uiCommit = findViewById<Button?>(R.id.UI_Commit)
        // Computed from the initial result, before any text change has run the validator.
        uiCommit?.isEnabled = viewFilter.results.all { it }
        // The index ties each view to its own slot in viewFilter.results, which its listener
        // overwrites.
        viewFilter.views.forEachIndexed { index, target ->
            val (view, validator) = target
            when (view as View) {
                is TextView -> view.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Reruns only this view's validator; the other slots keep their last
                        // values.
                        viewFilter.results[index] = validator.invoke(view)
                        uiCommit?.isEnabled =
                            viewFilter.results.all { it }
                    }
                })
                is ProgressBar -> view.setOnTouchListener { v, event ->
                    viewFilter.results[index] = validator.invoke(view)
                    uiCommit?.isEnabled =
                        viewFilter.results.all { it }
                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // normally.
                    false
                }
            }
        }
        // The watcher is already attached, so prefilling runs afterTextChanged and rechecks the
        // limit for the incoming note.
        findViewById<TextView>(R.id.UI_NoteContent).text = intent.getStringExtra("orderNote")
        findViewById<Button>(R.id.UI_Commit).setOnClickListener(this)
    }

    override fun getTitleText(): String = "备注"

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v==findViewById<Button>(R.id.UI_Commit)){
            val content = findViewById<TextInputEditText>(R.id.UI_NoteContent).text?.toString()
            // Reuses the incoming Intent, so any other extras it carried go back to the caller
            // along with the new note.
            setResult(RESULT_OK, intent.putExtra("orderNote",content))
            finish()
        }
    }
}
