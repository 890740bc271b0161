/*
 * Shared JUnit base classes and helpers for the screen tests. CleanStateTest records every
 * activity lifecycle change from @Before on, and its @After takes still-live screens down and
 * resets process-wide state through reflection. StandInServerTest adds a fresh StubServer per test
 * and points both Fuel and UrlProvider at it. JUnit runs superclass @Before methods first and
 * subclass @After methods first, so tracking starts before the server and the server stops before
 * the state reset. waitUntil is the one loop that turns the main looper while real threads run;
 * call builds on it.
 */
package com.quadera.shangjia.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import app.data.repo.UserRepository
import app.net.request.UrlProvider
import app.util.clearAll
import app.util.currentActivity
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.lib.BaseApp
import com.quadera.shangjia.bean.LoginBean
import com.umeng.message.PushAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import stub.server.StubServer
import java.time.Duration

/** The seeded store of the stand-in server. */
const val PHONE = "13800000000"

/**
 * Each test leaves a clean process to the next, as all tests share one JVM: the screens it started are taken down
 * (paused, stopped, destroyed, so their coroutine scopes end), the local sign-in is cleared (the push token's waiter
 * in App polls it and would carry this test's token over into the next), and what the app and the push stand-in
 * keep process-wide is reset. A test that needs a screen to stay up keeps it up within itself.
 */
abstract class CleanStateTest {
    /** The screens this test started that are not destroyed yet, with their state: 1 created, 2 started, 3 resumed. */
    private val screens = LinkedHashMap<Activity, Int>()

    /**
     * Registered on the test application before every test. Re-putting an existing key keeps its
     * place in the LinkedHashMap, so the iteration order stays creation order. Removal on destroy
     * keeps only live screens in the map.
     */
    @Before
    fun trackScreens() = RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) { screens[activity] = 1 }
        override fun onActivityStarted(activity: Activity) { screens[activity] = 2 }
        override fun onActivityResumed(activity: Activity) { screens[activity] = 3 }
        override fun onActivityPaused(activity: Activity) { screens[activity] = 2 }
        override fun onActivityStopped(activity: Activity) { screens[activity] = 1 }
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) { screens.remove(activity) }
    })

    /** Takes the screens down, newest first, as their controllers would. */
    fun takeDownScreens() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // toList copies the entries first because the destroy callback removes from screens during
        // the loop. A screen in state 1 is only destroyed, state 2 is stopped then destroyed, and
        // state 3 goes through all three steps.
        for ((screen, state) in screens.toList().asReversed()) {
            if (state == 3) instrumentation.callActivityOnPause(screen)
            // Stop goes through Activity's own performStop via Robolectric's reflector, since
            // Instrumentation has no stop call to match callActivityOnPause.
            if (state >= 2) reflector(ActivityReflector::class.java, screen).performStop(true, "stop()")
            instrumentation.callActivityOnDestroy(screen)
        }
    }

    @After
    fun leaveCleanState() {
        // Also called from StandInServerTest.stopServer, which runs earlier. By this point the map
        // is usually empty and this pass does nothing.
        takeDownScreens()
        UserRepository.clearUser()
        // These are static fields on BaseApp, reached by reflection. Zeroing the counters and
        // emptying the listener list keeps this test's screens from showing up in the next test's
        // numbers.
        listOf("startedCount", "createdCount").forEach { BaseApp::class.java.getDeclaredField(it).apply { isAccessible = true }.setInt(null, 0) }
        (BaseApp::class.java.getDeclaredField("lifecycleListeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        currentActivity = null
        clearAll()
        // Nulls PushAgent's static instance field so no instance is carried into the next test.
        PushAgent::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}

/** Starts the stand-in server in-process for each test and points the app at it; its screens go down before it stops. */
abstract class StandInServerTest : CleanStateTest() {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // Port 0 lets the server take any free port. That is why baseUrl() is read only after
        // start and then handed to both the Fuel client and UrlProvider.
        server = StubServer.start(0)
        FuelManager.instance.basePath = server.baseUrl()
        UrlProvider.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        // Runs before server.stop(), so the screens shut down while the server still answers.
        takeDownScreens()
        server.stop()
    }
}

/** Runs the main looper (and lets the IO threads work) until [done] holds. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is wall time. Each round moves the looper clock 20 ms and sleeps 20 ms, so
    // looper time keeps pace with real time. done is tested before the first round, so a condition
    // that already holds returns at once. Once the deadline passes, check throws
    // IllegalStateException("timed out").
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** A ServerApi call made from the test: it runs off the main thread while the main looper turns. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> call(block: suspend () -> T): T {
    // The call runs on an IO thread while this thread keeps turning the main looper, so
    // main-thread work the call depends on can still proceed.
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    waitUntil { result.isCompleted }
    // getCompleted rethrows the exception when the block failed, so a failing request fails the
    // test here.
    return result.getCompleted()
}

/** Stores a login as the login screens do. */
fun saveLogin(bean: LoginBean, phone: String) = UserRepository.saveUser(
    bean.userinfo.id, phone, bean.userinfo.merchant_name, bean.token, bean.userinfo.adcode, bean.userinfo.area.citycode
)
