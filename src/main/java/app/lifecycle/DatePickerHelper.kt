package app.lifecycle

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quadera.shangjia.R
import e.a.a.d.g_2
import e.a.a.b.b
import app.util.getColorResCompat

//底部弹出的日期选择器
class DatePickerHelper(
    context: Context, run: b.() -> Unit, listener: g_2
) {

    init {
        val builder = b(context, listener).apply {
            q(booleanArrayOf(true, true, true, false, false, false))
            c(true)
            i(5)
            j(3.0f)
            p("选择日期")
            f("取消")
            n("确认")
            d(Color.WHITE)
            e(context.getColorResCompat(R.color.diyBlack))
            m(context.getColorResCompat(R.color.app_theme_color))
            o(16)
            l(14)
            g(16)
            b(true)
            // This runs after the defaults above, so the caller's settings override them.
            run.invoke(this)
        }.a()

        val localView = builder.k()
        (localView.layoutParams as FrameLayout.LayoutParams).run {
            leftMargin = 0
            rightMargin = 0
            localView.layoutParams = this
        }

        val localDialog = builder.j()
        val window = localDialog.window
        // This is the same bottom, full-width, transparent window setup as BottomDialog.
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
        builder.w()
    }

}
