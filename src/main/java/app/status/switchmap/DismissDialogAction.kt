/*
 * A two-argument function object that dismisses the given dialog and ignores the TextView.
 */
package app.status.switchmap

import android.widget.TextView
import com.quadera.lib.widget.ConfirmDialog

private object DismissDialogAction : (ConfirmDialog, TextView) -> Unit {

    override fun invoke(confirmDialog: ConfirmDialog, textView: TextView) {
        confirmDialog.dismiss()
    }
}
