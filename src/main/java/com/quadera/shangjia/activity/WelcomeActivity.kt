/*
 * Splash screen that may show a stored start ad with a skip countdown, fetches startup data from
 * the server and then opens login, main or store-completion. One coroutine fetches the resource
 * host, both ads, the seller config and the version in sequence, waits for the countdown to end,
 * then calls navigate. adSeconds and configResult live in the companion, so they persist across
 * instances. Skipping, stopping or finishing the countdown sets adSeconds to zero, and onStart
 * uses that to route after the user returns.
 */
package com.quadera.shangjia.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.net.request.ApiResult
import app.net.request.ServerApi
import app.data.repo.AdRepository
import app.data.repo.UserRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quadera.lib.activity.CoroutineActivity
import com.quadera.shangjia.BuildConfig
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.login.LoginActivity
import com.quadera.shangjia.activity.main.MainActivity
import com.quadera.shangjia.activity.register.CompleteStoreInfoActivity
import com.quadera.shangjia.bean.VersionBean
import kotlinx.android.synthetic.main.activity_welcome.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToLong

class WelcomeActivity : CoroutineActivity() {

    /**
     * Captured when the instance is built, so the minimum splash time counts from construction
     * rather than from onCreate.
     */
    private val startTime = System.currentTimeMillis()
    private val minSplashMillis = 300

    private val ad = AdRepository.loadAd()
    private val user = UserRepository.user

    private var loadJob: Job? = null
    private var wasStopped = false
    private var transparentStatusBar = true
    private var versionInfo: VersionBean.Info? = null

    companion object {
        /**
         * Shared by all instances, so once it is zero, later splash screens in the same process
         * show no ad.
         */
        var adSeconds = 5
        var configResult: ApiResult<Any>? = null
    }

    override val isTransparentStatusBar get() = transparentStatusBar

    /**
     * True only for a MAIN/LAUNCHER intent when this activity is not the task root, as happens
     * when the launcher icon is tapped while a task already exists.
     */
    fun isLauncherIntent(): Boolean {
        return if (!isTaskRoot && intent?.hasCategory(Intent.CATEGORY_LAUNCHER) == true) {
            intent?.action == Intent.ACTION_MAIN
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isLauncherIntent()) {
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)

        UI_Version.text = "v4.2.1(156)"
        if (BuildConfig.BUILD_TYPE != "release") {
            // A debug build shows, for example, "v4.2.1(156) DEBUG".
            UI_Version.append(" ${BuildConfig.BUILD_TYPE.toUpperCase()}")
        }

        loadSplash()
    }

    private fun loadSplash() {
        launch {
            if (ad != null && adSeconds > 0) {
                // The placeholder and error drawables are the plain welcome color, and the root
                // becomes clickable only once the image is actually ready.
                Glide.with(this@WelcomeActivity)
                    .load(ad.image)
                    .centerCrop()
                    .placeholder(R.color.app_welcome)
                    .error(R.color.app_welcome)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onLoadCleared(placeholder: Drawable?) = Unit
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            window.setBackgroundDrawable(resource)
                            UI_Root.setOnClickListener(this@WelcomeActivity)
                        }
                    })

                UI_Text.visibility = View.VISIBLE
                UI_Text.setOnClickListener(this@WelcomeActivity)
                val totalTime = adSeconds * 1000L
                loadJob = launch {
                    // counts the skip label down once per interval until the ad time has passed
                    val start = totalTime
                    val end = 0L
                    val interval = 1000L
                    // With 5 ad seconds, start is 5000 and end is 0, so remaining is 5000 and only
                    // the start > end branch below ever runs.
                    var remaining = abs(start - end)
                    if (remaining != 0L) {
                        val begin = System.currentTimeMillis()
                        val finishAt = remaining + begin
                        do {
                            val elapsed = System.currentTimeMillis() - begin
                            if (start < end) {
                                UI_Text.text = "跳过 ${((start + elapsed) / 1000f).roundToLong()}S"
                            } else if (start > end) {
                                // At elapsed 0 the label shows 5S, and at elapsed 1400 it shows
                                // 4S, because 3.6 rounds to 4.
                                UI_Text.text = "跳过 ${((start - elapsed) / 1000f).roundToLong()}S"
                            }
                            remaining = finishAt - System.currentTimeMillis()
                            // Sleeps to the next whole-second boundary: with 4700 ms remaining it
                            // waits 700, and with an exact multiple it waits a full 1000.
                            delay((remaining % interval).takeIf { it != 0L } ?: interval)
                        } while (remaining > 0L)
                    }
                    adSeconds = 0
                }
            } else {
                window.setBackgroundDrawableResource(R.color.app_welcome)
            }

            ServerApi.loadResourcesHost()
            ServerApi.getStartAd().data?.info?.let { AdRepository.createAd(it.image, it.link) }
            ServerApi.getHomeAd().data?.info?.let { AdRepository.updateHomeAd(it.homePageImage, it.homePagelink, it.isShow) }
            // Seller config is requested only with a token and no cached result, so a cached
            // success or failure is reused.
            if (configResult == null && !user.token.isNullOrEmpty()) {
                configResult = ServerApi.setSellerInfo(false)
            }

            if (configResult?.isSuccess == true) {
                val response = ServerApi.version(false)
                versionInfo = response.data?.info
            }
            // Routing happens only after the countdown ends or is skipped.
            waitMinDuration()
            navigate()
        }
    }

    /**
     * No token leads to login. A successful config opens main with the version info, which may be
     * null. Error code 1 opens store completion, and any other failure opens login. The splash
     * always finishes.
     */
    private fun navigate() {
        if (user.token.isNullOrEmpty()) {// 没啦就走登录页
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            if (configResult?.isSuccess == true) {
                startActivity(Intent(this, MainActivity::class.java).apply {
                    putExtra("versionBean", versionInfo)
                })
            } else {
                if (configResult?.errorCode == 1) { // 走完善信息页面
                    startActivity(Intent(this, CompleteStoreInfoActivity::class.java))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
        }
        finish()
    }

    private suspend fun waitMinDuration() {
        // join returns at once when there is no ad job or it has already ended. For example, if
        // 120 ms have elapsed, the extra delay is 180 ms.
        loadJob?.join()
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed < minSplashMillis) {
            delay(minSplashMillis - elapsed)
        }
    }

    override fun onClick(v: View?) {
        if (v == UI_Root) {
            if (!ad?.link.isNullOrEmpty()) {
                // Cancels the whole scope, including the pending fetches and navigation, so
                // routing is left to onStart after the ad page closes.
                cancel()
                adSeconds = 0
                startActivity(Intent(this, AdActivity::class.java).also {
                    it.putExtra("url", ad?.link)
                })
            }
            return
        }
        if (v == UI_Text) {
            // Cancels only the countdown, which lets waitMinDuration's join return so the loading
            // coroutine continues to navigate.
            loadJob?.cancel()
            adSeconds = 0
            return
        }
    }

    override fun onStart() {
        super.onStart()
        // onStop cancelled the loading coroutine, so returning here routes with whatever
        // configResult and versionInfo were fetched before it stopped.
        if (wasStopped && adSeconds == 0) {
            navigate()
        }
    }

    override fun onStop() {
        super.onStop()
        cancel()
        adSeconds = 0
        wasStopped = true
    }

    /**
     * The empty body makes back presses do nothing on this screen.
     */
    override fun onBackPressed() {

    }
}
