/*
 * A dialog callback that only dismisses the given ConfirmDialog and leaves the TextView untouched.
 */
package com.quadera.shangjia.activity.order.add

import android.widget.TextView
import com.quadera.lib.widget.ConfirmDialog

internal object DismissConfirmDialog : (ConfirmDialog, TextView) -> Unit {

  override fun invoke(dialog: ConfirmDialog, view: TextView) {
    dialog.dismiss()
  }
}
