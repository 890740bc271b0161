/*
 * Small UI helpers: a shared slot for the current activity, colour lookup from hex strings or
 * resources, hiding the keyboard, and a dark-mode check.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.quadera.lib.activity.BaseActivity

/** 当前 Activity */
var currentActivity: BaseActivity? = null

/**
 * 十六进制转颜色
 */
fun hexToColor(colorHex: String): Int {
    // A string that parseColor cannot read makes it throw an IllegalArgumentException.
    return Color.parseColor(colorHex)
}

/**
 * 隐藏输入法
 */
fun Activity.hideSoftInput() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // When no view has focus, the token passed here is null.
    imm.hideSoftInputFromWindow(
        currentFocus?.windowToken,
        InputMethodManager.HIDE_NOT_ALWAYS
    )
}

/**
 * 解析颜色
 */
fun Context.resColor(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * 解析颜色
 */
fun View.resColor(colorRes: Int): Int {
    // Uses the view's own context through the Context overload.
    return context.resColor(colorRes)
}

/**
 * 是否暗色模式，固定返回 false
 */
fun Context.isDarkMode(): Boolean {
    return false
}
