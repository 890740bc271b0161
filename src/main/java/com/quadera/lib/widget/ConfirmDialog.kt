/*
 * A confirm dialog that shows centered at a fixed scaled width and ignores touches outside it.
 * Each setter writes text into one view of the inflated layout and returns the dialog, so calls
 * can be chained. The setters must run before show(), because show() only switches the title,
 * tips, content and left button to VISIBLE if they already hold text. show() also does nothing at
 * all when neither button has text. Button callbacks run with the dialog as receiver and get the
 * clicked button, so they can call dismiss() directly.
 */
package com.quadera.lib.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.util.ScaleUtils
import app.util.toHtmlSpan
import com.quadera.shangjia.R

class ConfirmDialog(context: Context) : AppCompatDialog(context) {
    init {
        setContentView(R.layout.dialog_confirm)
        // window is nullable, so all of this styling is skipped when the dialog has no window.
        window?.let {
            it.decorView.apply {
                setPadding(0,0,0,0)
                background = context.getDrawable(R.drawable.shape_blue_corner4)
            }
            it.setGravity(Gravity.CENTER)
            it.attributes.apply {
                // The width comes from ScaleUtils.scaleInt(300), and the height follows the
                // layout's content.
                width = ScaleUtils.scaleInt(300)
                height = LayoutParams.WRAP_CONTENT
                windowAnimations = R.style.DialogAnimation
            }
            setCanceledOnTouchOutside(false)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * size 单位sp
     */
    fun setContent(content:String,size:Float = 14f,gravity: Int = Gravity.CENTER):ConfirmDialog{
        findViewById<TextView>(R.id.UI_DialogContent).apply {
            text = content.toHtmlSpan()
            textSize = size
            setGravity(gravity)
        }
        return this
    }

    /**
     * A second call replaces both the label and the click listener. The default label is the
     * Chinese for "cancel".
     */
    fun setLeftButton(left:String = "取消", block: ConfirmDialog.(view: TextView) -> Unit):ConfirmDialog{
        findViewById<TextView>(R.id.UI_DialogLeftBtn).apply {
            text = left
        }
        findViewById<TextView>(R.id.UI_DialogLeftBtn).apply {
            setOnClickListener {
                // The button is looked up again when the click happens, and that same view is what
                // the block receives.
                block(this@ConfirmDialog,this@ConfirmDialog.findViewById(R.id.UI_DialogLeftBtn))
            }
        }
        return this
    }

    /**
     * This works the same way as setLeftButton. The default label is the Chinese for "confirm".
     */
    fun setRightButton(right:String = "确定",block: ConfirmDialog.(view: TextView) -> Unit):ConfirmDialog{
        findViewById<TextView>(R.id.UI_DialogRightBtn).apply {
            text = right
        }
        findViewById<TextView>(R.id.UI_DialogRightBtn).apply {
            setOnClickListener {
                block(this@ConfirmDialog,this@ConfirmDialog.findViewById(R.id.UI_DialogRightBtn))
            }
        }
        return this
    }

    fun setTips(tip:String,size:Float = 14f):ConfirmDialog{
        findViewById<TextView>(R.id.UI_DialogTips).apply {
            text = tip
            textSize = size
        }
        return this
    }

    fun setTitleText(title: String, size: Float = 18f):ConfirmDialog{
        findViewById<TextView>(R.id.UI_DialogTitle).apply {
            text = title
            textSize = size
        }
        return this
    }

    override fun show() {
        // Each check reads the text as it is at show time. A slot that was never set keeps
        // whatever visibility the layout gives it.
        if (findViewById<TextView>(R.id.UI_DialogTitle).text.isNotEmpty()) {
            findViewById<TextView>(R.id.UI_DialogTitle).visibility = View.VISIBLE
        }

        if (findViewById<TextView>(R.id.UI_DialogTips).text.isNotEmpty()) {
            findViewById<TextView>(R.id.UI_DialogTips).visibility = View.VISIBLE
        }

        if (findViewById<TextView>(R.id.UI_DialogContent).text.isNotEmpty()) {
            findViewById<TextView>(R.id.UI_DialogContent).visibility = View.VISIBLE
        }

        if (findViewById<TextView>(R.id.UI_DialogLeftBtn).text.isNotEmpty()) {
            findViewById<TextView>(R.id.UI_DialogLeftBtn).visibility = View.VISIBLE
        }

        // Nothing to show when neither button has text
        if (findViewById<TextView>(R.id.UI_DialogLeftBtn).text.isEmpty() && findViewById<TextView>(R.id.UI_DialogRightBtn).text.isEmpty()) {
            // The method returns without calling super.show(), so the dialog stays hidden and no
            // error is raised.
            return
        }

        super.show()
    }
}
