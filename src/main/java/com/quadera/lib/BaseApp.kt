/*
 * Turns per-activity lifecycle events into app-wide start, foreground, background and stop hooks
 * through one callback registered at startup. A count of created activities marks when the session
 * starts and ends. A separate count of started ones marks when the app goes to the foreground or
 * background. Activities that implement VisibilityListener are kept in a shared list from creation
 * to destruction and are told when the app as a whole is shown or hidden.
 */
package com.quadera.lib

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.util.currentActivity
import app.util.VisibilityListener
import app.util.clearAll
import app.util.print
import com.quadera.lib.activity.BaseActivity

/**
 * Desc: base application
 */
open class BaseApp : Application() {
    private companion object {
        /**
         * Counts activities started but not yet stopped. A new activity starts before the previous
         * one stops, so switching from A to B goes 1, 2, 1 and never reaches zero.
         */
        var startedCount: Int = 0
        var createdCount: Int = 0
        val lifecycleListeners: ArrayList<VisibilityListener> = ArrayList()
    }

    open fun onAppStart() {
        "App is started".print()
    }

    open fun onAppForeground() {
    }

    open fun onAppBackground() {
    }

    open fun onAppStop() {
        "App is stopped".print()
        clearAll()
    }

    override fun onCreate() {
        super.onCreate()

        // Registered once here, so a subclass that overrides onCreate must call super or none of
        // the hooks fire.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                createdCount++
                if (createdCount == 1) onAppStart()
                if (activity is VisibilityListener) lifecycleListeners.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is VisibilityListener) lifecycleListeners.remove(activity)
                // When the last live activity is gone, the session ends and clearAll runs; an
                // activity destroyed to be recreated (a rotation) does not end it.
                createdCount--
                if (createdCount == 0 && !activity.isChangingConfigurations) onAppStop()
            }

            override fun onActivityStarted(activity: Activity) {
                startedCount++
                currentActivity = activity as? BaseActivity
                if (startedCount == 1) {
                    onAppForeground()
                    for (l in lifecycleListeners) l.onShow()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedCount--
                if (startedCount == 0) {
                    currentActivity = null
                    onAppBackground()
                    for (l in lifecycleListeners) l.onHide()
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }
        })
    }
}
