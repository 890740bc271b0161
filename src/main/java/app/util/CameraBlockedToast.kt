/*
 * When invoked as a function, runs the optional callback first and then shows a short
 * camera-permission toast on the activity.
 */
package app.util

import androidx.fragment.app.FragmentActivity

class CameraBlockedToast(val activity: FragmentActivity,val callback: (()->Unit)?):()->Unit{

    override fun invoke() {
        callback?.invoke()
        activity.toast("相机权限禁用，调用相机失败")
    }
}
