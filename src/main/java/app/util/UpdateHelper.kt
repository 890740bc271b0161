/*
 * Drives an in-app update: a dialog shows the new version, then either opens an installed app
 * store or downloads the APK after a permission check. When the update is forced, only the
 * download path is offered. startUpdate downloads into the external cache on a coroutine and
 * reports progress as the dialog button's text or as a notification, then launches the installer.
 * The file-level isUpdating flag is set while a download runs, and the dialog checks it to refuse
 * a second download. Every notification uses id 0, so progress, completion and failure replace one
 * another.
 */
package app.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.awaitResult
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.result.Result
import com.quadera.lib.widget.ConfirmDialog
import com.quadera.shangjia.R
import com.quadera.shangjia.bean.VersionBean
import com.quadera.shangjia.service.PushHandlerService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Shared by every caller in the process; set true at the start of startUpdate's coroutine body and
 * reset in invokeOnCompletion.
 */
private var isUpdating = false

/**
 * 查找存在的应用市场
 */
fun Context.getMarketAvailable(): String? {
    val targetApkList = arrayOf(
        "",
        "",
        "",
        "",
        ""
    )
    // Candidates are tried in array order and the first installed one wins; getPackageInfo throws
    // NameNotFoundException for a missing package, which the empty catch turns into "try the
    // next", so null means none matched.
    for (it in targetApkList) {
        try {
            packageManager.getPackageInfo(it, 0)
            return it
        } catch (e: Exception) {
        }
    }
    return null
}

/**
 * 打开商店详情界面
 */
fun Context.goMarketDetail(marketPackageName: String) {
    try {
        // The URI names this app's own package id, while setPackage restricts the intent to the
        // chosen store; any failure, such as no activity handling it, is swallowed and nothing
        // opens.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(marketPackageName)
            // Needed because the receiver may be a non-Activity Context, which cannot start an
            // activity without a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    } catch (e: Exception) {
    }
}

/**
 * 安装应用
 */
fun Context.installAPK(target: File) {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri =
                    FileProvider.getUriForFile(
                        this@installAPK,
                        this@installAPK.packageName + ".provider",
                        target
                    )
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                setDataAndType(
                    Uri.fromFile(target),
                    "application/vnd.android.package-archive"
                )
            }
        }
        startActivity(intent)
    } catch (e: Exception) {
    }
}

/**
 * The dialog cannot be dismissed by back or outside touch, so the user must pick a button.
 */
fun FragmentActivity.showUpdateDialog(versionInfo: VersionBean.Info) {
    val activity = this
    //更新版本号的界面
    val dialog = ConfirmDialog(activity)
    dialog.setTitleText("")
    dialog.setTips("${versionInfo.version}")
    dialog.setContent(versionInfo.content, gravity = Gravity.START or Gravity.CENTER_VERTICAL)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    // Non-forced: the right button dismisses the dialog and prefers the app store, falling back to
    // a background download reported through notifications.
    if (!versionInfo.forceUpdate) {
        //非强制下载
        dialog.setLeftButton("") {
            dismiss()
        }
        dialog.setRightButton("") {
            dismiss()
            val marketPackage = activity.getMarketAvailable()
            if (marketPackage != null) {
                activity.goMarketDetail(marketPackage)
            } else {
                val onDenied = {
                    activity.toast("")
                }
                activity.checkPermission(
                    "",
                    "",
                    rationale = PermissionRationale,
                    denied = {
                        onDenied()
                        activity.toast("存储权限禁用")
                    },
                    blocked = {
                        onDenied()
                        activity.toast("存储权限禁用")
                    }) {
                    if (isUpdating) {
                        activity.toast("")
                    } else {
                        // No view is passed, so startUpdate reports progress through notifications
                        // only.
                        activity.applicationContext.startUpdate(versionInfo)
                    }
                }
            }
        }
    } else {
        //强制下载
        dialog.setRightButton("") { v ->
            val onDenied = {
                activity.toast("")
                v.isEnabled = true
                v.text = ""
            }
            activity.checkPermission(
                "",
                "",
                rationale = PermissionRationale,
                denied = {
                    onDenied()
                    activity.toast("存储权限禁用")
                },
                blocked = {
                    onDenied()
                    activity.toast("存储权限禁用")
                }) {
                if (isUpdating) {
                    activity.toast("")
                } else {
                    // Passing the button makes startUpdate disable it and show progress as its
                    // text; the dialog stays open, and onDenied re-enables the button.
                    activity.applicationContext.startUpdate(versionInfo, v)
                }
            }
        }
    }
    dialog.show()
}

/**
 * 开始下载
 */
fun Context.startUpdate(versionInfo: VersionBean.Info, view: TextView? = null) {
    val context = this
    // GlobalScope keeps the download running after the dialog or activity goes away; the body runs
    // on Main, so views and notifications are touched there and only the transfer moves to IO.
    GlobalScope.launch(Dispatchers.Main) {
        context.toast("")
        isUpdating = true
        view?.isEnabled = false
        val channelId = ""
        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Channels exist only from Android O; creating a channel with an existing id does not
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    channelId, "", NotificationManager.IMPORTANCE_LOW
                )
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel
                .lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val apkName = "update.apk"
        // A fixed file name means each download overwrites the previous APK.
        val downloadTarget = File(context.externalCacheDir, apkName)
        //开始下载
        val request = versionInfo.link.httpDownload()
            .fileDestination { _, _ -> downloadTarget }
            .progress { readBytes, totalBytes ->
                val progress = (readBytes.toFloat() / totalBytes * 100).toInt()
                // Progress arrives on the download's IO thread, so the button text is set on the main thread.
                if(view!=null){
                    // Progress is readBytes/totalBytes*100, truncated: 2,500,000 of 10,000,000
                    // bytes gives 25 and the text "25%". If totalBytes is 0, the float division
                    // yields NaN or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
                    view.post { view.text = "$progress%" }
                } else context.updateNotifyProgress(
                    notificationManager,
                    channelId,
                    downloadTarget,
                    versionInfo,
                    progress
                )
            }
        // Suspends until the file is written; the deserialized body is not used, only whether the
        // result is Success or Failure.
        val result = withContext(Dispatchers.IO) {
            request.awaitResult(StringDeserializer(Charsets.UTF_8))
        }
        // Removes the progress notification before the final state is shown.
        notificationManager.cancel(0)
        when (result) {
            is Result.Success -> {
                // The button becomes an install trigger, so the user can reopen the installer
                // after leaving it; in both branches the installer is then launched at once.
                if(view!=null){
                    view.isEnabled = true
                    view.text = ""
                    view.setOnClickListener {
                        context.installAPK(downloadTarget)
                    }
                    if(view==null) context.updateNotifyProgress(
                        notificationManager,
                        channelId,
                        downloadTarget,
                        versionInfo,
                        100
                    )
                } else context.updateNotifyProgress(
                    notificationManager,
                    channelId,
                    downloadTarget,
                    versionInfo,
                    100
                )
                //下载完成，安装
                context.installAPK(downloadTarget)
            }
            is Result.Failure -> {
                // The failure notification is posted even when a button is present, and its tap
                // restarts the download through PushHandlerService.
                result.error.printStackTrace()
                context.toast("")
                if(view!=null){
                    view.isEnabled=true
                    view.text=""
                }
                context.updateFailureNotify(
                    notificationManager,
                    channelId, versionInfo
                )
            }
        }
    }.invokeOnCompletion {
        // Runs on success, failure, exception or cancellation, so the flag is cleared on every
        // exit of the coroutine.
        isUpdating = false
    }
}

/**
 * 显示下载失败通知
 */
fun Context.updateFailureNotify(
    notificationManager: NotificationManager,
    channelId: String,
    versionInfo: VersionBean.Info
) {
    // Tapping sends PushHandlerService the channel "download" and the version info; auto-cancel
    // removes the notification on tap.
    val builder = NotificationCompat.Builder(
        this,
        channelId
    ).setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("${versionInfo.version}")
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        .setAutoCancel(true)
        .setContentText("下载失败，点击重新下载")
        .setContentIntent(
            PendingIntent.getService(
                this,
                0xA5,
                Intent(this, PushHandlerService::class.java)
                    .putExtra("PushChannel", "download")
                    .putExtra("data", versionInfo),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    // Id 0 makes this replace any progress or completion notification.
    notificationManager.notify(0, builder.build())
}

/**
 * 显示下载进度通知
 */
fun Context.updateNotifyProgress(
    notificationManager: NotificationManager,
    channelId: String,
    target: File,
    versionInfo: VersionBean.Info,
    progress: Int
) {
    // Progress is drawn against a maximum of 100, so the value maps directly to a percentage.
    val builder = NotificationCompat.Builder(
        this,
        channelId
    ).setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("${versionInfo.version}")
        .setProgress(100, progress, false)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
        .setAutoCancel(true)
    // Only the exact value 100 switches to the tappable install state. Request code 0xA4 differs
    // from the failure notification's 0xA5 because PendingIntent matching ignores extras, and
    // FLAG_UPDATE_CURRENT would otherwise overwrite the other intent's extras.
    if (progress == 100) {
        builder.setContentText("下载完成，点击安装")
            .setContentIntent(
                PendingIntent.getService(
                    this,
                    0xA4,
                    Intent(this, PushHandlerService::class.java)
                        .putExtra("PushChannel", "install")
                        .putExtra("data", target),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
    } else builder.setContentText("$progress%")
    // Each call rebuilds and reposts the whole notification under the same id.
    notificationManager.notify(0, builder.build())
}
