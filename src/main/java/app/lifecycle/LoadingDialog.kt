/*
 * Shows a spinner that cannot be cancelled, in a transparent, fullscreen window with no dim.
 * showLoading inflates the layout, picks the spinner tint by night mode and shows the dialog. It
 * returns the dialog itself so the caller can keep it and dismiss it later.
 */
package app.lifecycle

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.widget.ProgressBar
import com.quadera.shangjia.R
import app.ui.widget.progress.drawable.IndeterminateProgressDrawable
import app.util.isDarkMode

//loading 框
class LoadingDialog(context: Context): Dialog(context) {

    /**
     * isNight defaults to the context's dark-mode state and chooses between the two tints below.
     */
    fun showLoading(isNight: Boolean = context.isDarkMode()): LoadingDialog {
        setContentView(R.layout.dialog_loading)
        val circularDrawable: IndeterminateProgressDrawable = IndeterminateProgressDrawable()
        if(isNight)
            circularDrawable.setColor(0x333333)
        else
            circularDrawable.setColor(0xFFFFFF)
        // The layout must contain a ProgressBar with id UI_Loading for the next line to work.
        val loadingView = findViewById<ProgressBar>(R.id.UI_Loading)
        loadingView.indeterminateDrawable = circularDrawable
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(FLAG_DIM_BEHIND)
            setFlags(
                FLAG_FULLSCREEN,
                FLAG_FULLSCREEN
            )
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
            setWindowAnimations(R.style.Animation_Dialog_ScaleDoubt)
        }
        setCanceledOnTouchOutside(false)
        // Back presses and outside taps cannot close it, so it stays until dismissed from code.
        setCancelable(false)
        show()
        return this
    }
}
