/*
 * Builds a date-only picker in dialog mode and shows it at once, with fixed titles, colors and
 * text sizes. The caller's run block is applied after these defaults, so it can override any of
 * them. The listener receives the chosen time. After build, the container's side margins and the
 * dialog window are given the same bottom, full-width layout that BottomDialog uses.
 */
package app.lifecycle

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quadera.shangjia.R
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.builder.TimePickerBuilder
import app.util.resColor

//底部弹出的日期选择器
class DatePickerHelper(
    context: Context, run: TimePickerBuilder.() -> Unit, listener: OnTimeSelectListener
) {

    init {
        val builder = TimePickerBuilder(context, listener).apply {
            // Only the year, month and day columns are shown; the three time columns are off.
            setType(booleanArrayOf(true, true, true, false, false, false))
            isDialog(true)
            setItemVisibleCount(5)
            setLineSpacingMultiplier(3.0f)
            setTitleText("选择日期")
            setCancelText("取消")
            setSubmitText("确认")
            setBgColor(Color.WHITE)
            setCancelColor(context.resColor(R.color.diyBlack))
            setSubmitColor(context.resColor(R.color.app_theme_color))
            setTitleSize(16)
            setSubCalSize(14)
            setContentTextSize(16)
            isCenterLabel(true)
            run.invoke(this)
        }.build()

        // The cast requires the container's layout params to be FrameLayout params; zeroing the
        // side margins lets the picker span the window.
        val container = builder.dialogContainerLayout
        (container.layoutParams as FrameLayout.LayoutParams).run {
            leftMargin = 0
            rightMargin = 0
            container.layoutParams = this
        }

        val dialog = builder.dialog
        val window = dialog.window
        window?.run {
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            decorView.background = null
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.windowAnimations = R.style.DialogPopUpAnimation
            attributes.horizontalMargin = 0f
            attributes.verticalMargin = 0f
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        builder.show()
    }

}
