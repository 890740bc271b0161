/*
 * Runs each incoming intent on the IntentService worker thread and picks an action from the
 * "PushChannel" extra. "fg" restarts WelcomeActivity, "um" reopens a notification Intent stored in
 * "data", "download" starts an update from a VersionBean.Info, and "install" installs an APK File.
 * A missing or unknown channel does nothing.
 */
package com.quadera.shangjia.service

import android.app.IntentService
import android.content.Intent
import android.os.Parcelable
import app.push.PushNotifier
import app.util.installAPK
import app.util.startUpdate
import com.quadera.shangjia.activity.WelcomeActivity
import com.quadera.shangjia.bean.VersionBean
import java.io.File

class PushHandlerService : IntentService("PushHandlerService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        when (intent.getStringExtra("PushChannel")) {
            "fg" -> {
                val toWelcomeActivity = Intent(applicationContext, WelcomeActivity::class.java)
                // NEW_TASK is required because the launch comes from the application context.
                // CLEAR_TASK removes the existing task, so WelcomeActivity becomes its root.
                toWelcomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                applicationContext.startActivity(toWelcomeActivity)
            }
            "um" -> {
                try {
                    val notifyIntent = intent.getParcelableExtra<Parcelable>("data")
                    // If "data" is not an Intent, the safe cast passes null.
                    PushNotifier.openIntent(applicationContext, notifyIntent as? Intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "download" -> {
                val info = intent.getParcelableExtra<Parcelable>("data") as VersionBean.Info
                applicationContext.startUpdate(info)
            }
            "install" -> {
                val file = intent.getSerializableExtra("data") as File
                applicationContext.installAPK(file)
            }
        }
    }

}
