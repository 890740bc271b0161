package com.quadera.shangjia.activity.order.add

import android.widget.TextView
import com.quadera.lib.widget.ConfirmDialog

/**
 * Behaves the same as DismissConfirmDialog and only dismisses the dialog.
 */
internal object CloseConfirmDialog : (ConfirmDialog, TextView) -> Unit {

  override fun invoke(dialog: ConfirmDialog, view: TextView) {
    dialog.dismiss()
  }
}
