/*
 * Two suspend helpers. One asks ServerApi for version data and returns its info only when that
 * info's build exceeds 156, otherwise null. The other, called on an activity, wipes stored
 * addresses, coupons, notices and the user login, then starts LoginActivity as a fresh task.
 */
package app.auth

import android.content.Intent
import app.data.repo.AddressRepository
import app.data.repo.CouponRepository
import app.data.repo.NoticeRepository
import app.data.repo.UserRepository
import app.net.request.ServerApi
import app.net.request.ApiResult
import com.quadera.lib.activity.BaseActivity
import com.quadera.shangjia.activity.login.LoginActivity
import com.quadera.shangjia.bean.VersionBean
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun fetchVersionInfo(initiative: Boolean): VersionBean.Info? {
    val ret: ApiResult<VersionBean> = ServerApi.version(initiative)
    val bean: VersionBean? = ret.data
    val info = bean?.info
    if (info != null && info.build > 156) {
        return info
    }
    return null
}

private val mutex = Mutex()

suspend fun BaseActivity.ensureLoggedIn() {
    // The class must match exactly, so a subclass of LoginActivity is not skipped here.
    if (this::class == LoginActivity::class) {
        return
    }
    // Only the first caller to see loading false carries on; callers arriving while it is true
    // return without clearing or navigating.
    mutex.withLock(loading) {
        if (loading) {
            return
        }
        loading = true
    }
    AddressRepository.clearAddresses()
    CouponRepository.clearCoupons()
    NoticeRepository.clearNotices()
    UserRepository.clearUser()
    val intent = Intent(this, LoginActivity::class.java)
    // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so Back cannot
    // return to screens from the cleared session.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
}
