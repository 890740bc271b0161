/*
 * Builds a fixed-width, centred tip dialog from R.layout.dialog_tip and lets callers fill the
 * icon, message and button through chained setters that each return the same dialog. The window is
 * set up once in init, so the setters only touch views inside content that already exists, and
 * show() can follow the chain.
 */
package app.base.biz.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialog
import app.util.ScaleUtils
import com.quadera.shangjia.R

/**
 * A centred notice: an icon, a message and one button. The button runs its block with this dialog
 * as receiver, so the block calls dismiss() itself.
 */
class TipDialog(context: Context) : AppCompatDialog(context) {
    /**
     * setContentView runs here, so every setter can find its view before show() is ever called.
     */
    init {
        setContentView(R.layout.dialog_tip)
        window?.let {
            it.decorView.apply {
                setPadding(0, 0, 0, 0)
                background = context.getDrawable(R.drawable.shape_blue_corner4)
            }
            it.setGravity(Gravity.CENTER)
            it.attributes.width = ScaleUtils.scaleInt(300)
            it.attributes.windowAnimations = R.style.DialogAnimation
            // Only taps outside are blocked here. The back key can still cancel the dialog, since
            // setCancelable is left at its default.
            setCanceledOnTouchOutside(false)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun setIcon(@DrawableRes icon: Int): TipDialog {
        findViewById<ImageView>(R.id.UI_DialogImage).setImageResource(icon)
        return this
    }

    fun setMessage(message: String): TipDialog {
        findViewById<TextView>(R.id.UI_DialogContent).text = message
        return this
    }

    fun setButton(text: String, block: TipDialog.() -> Unit): TipDialog {
        findViewById<TextView>(R.id.UI_DialogBtn).apply {
            this.text = text
            // The listener passes the dialog, not the TextView, as receiver. this@TipDialog is
            // needed because inside apply, this is the button.
            setOnClickListener { block(this@TipDialog) }
        }
        return this
    }
}
