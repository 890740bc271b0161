package app.util

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt

/** Markup such as `<font color="#FF3839">…</font>` rendered as styled text. */
fun String.toHtmlSpan(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)

/** [start, end) in the given colour. */
fun String.toColorSpan(@ColorInt color: Int, start: Int = 0, end: Int = length): CharSequence =
    SpannableString(this).apply { setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/** [0, end) in the given size, in pixels. */
fun String.toSizeSpan(sizePx: Int, end: Int = length): CharSequence =
    SpannableString(this).apply { setSpan(AbsoluteSizeSpan(sizePx), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

/** Money: two decimals, e.g. 12.5 → "12.50". */
fun Double.formatDecimal(): String = toDecimalString(2)

fun Double.toDecimalString(scale: Int): String = "%.${scale}f".format(this)

/** A mobile number as "138 1234 5678": digits only, a space after the 3rd and the 7th. */
fun String.formatPhone(): String {
    val digits = filter { it.isDigit() }
    return buildString {
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) append(' ')
            append(c)
        }
    }
}
