/*
 * A Dialog whose window sits at the bottom of the screen, full width and as tall as its content,
 * with no padding, margins or background, and a pop-up animation.
 */
package app.lifecycle

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import com.quadera.shangjia.R

/**
 * 自定义一个dialog，用于实现位置靠底
 */
class BottomDialog(context: Context) : Dialog(context) {

    init {
        this.window?.run {
            setGravity(Gravity.BOTTOM)
            // Clearing the decor padding and background, and setting a transparent drawable, lets
            // the content reach both screen edges.
            decorView.setPadding(0, 0, 0, 0)
            decorView.background = null
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.DialogPopUpAnimation
            attributes.horizontalMargin = 0f
            attributes.verticalMargin = 0f
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
