package app.util

import androidx.fragment.app.FragmentActivity

class LocationFailureHandler(val activity: FragmentActivity, val callback: (() -> Unit)?) : () -> Unit {

    override fun invoke() {
        // The callback runs before the toast. A null callback only shows the toast.
        callback?.invoke()
        activity.toast("定位权限禁用，定位失败")
    }
}
