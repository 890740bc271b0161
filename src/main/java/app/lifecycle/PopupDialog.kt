/*
 * Gives a plain Dialog a centred window with no title and a transparent background, plus an enter
 * and exit animation style. The content view is left to the caller.
 */
package app.lifecycle

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import com.quadera.shangjia.R

/**
 * 居中弹出的dialog，内容由调用者setContentView给出（首页公告、首页广告）
 */
class PopupDialog(context: Context) : Dialog(context) {

    /**
     * Set in the constructor, before any setContentView: no title, a transparent window
     * background, so only the content's own shape shows, centred on the screen.
     */
    init {
        // requestWindowFeature throws once content has been added, so this call cannot move out of
        // init.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.run {
            setGravity(Gravity.CENTER)
            attributes.windowAnimations = R.style.DialogAnimation
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
