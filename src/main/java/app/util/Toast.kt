/*
 * Short toast helpers. The Fragment version forwards to its context and does nothing when the
 * fragment has no context.
 */
package app.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(
    msg:String,
    duration:Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}

fun Fragment.toast(
    msg: String,
    duration:Int = Toast.LENGTH_SHORT)
= context?.let {
    it.toast(msg = msg, duration = duration)
} ?: Unit
