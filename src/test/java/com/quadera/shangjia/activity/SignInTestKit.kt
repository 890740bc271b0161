package com.quadera.shangjia.activity

import android.os.Looper
import app.data.repo.UserRepository
import app.net.request.UrlProvider
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.shangjia.bean.LoginBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer
import java.time.Duration

/** The seeded store of the stand-in server. */
const val PHONE = "13800000000"

/** Starts the stand-in server in-process for each test and points the app at it. */
abstract class StandInServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        FuelManager.instance.basePath = server.baseUrl()
        UrlProvider.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() = server.stop()
}

/** Runs the main looper (and lets the IO threads work) until [done] holds. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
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
    val result = GlobalScope.async(Dispatchers.IO) { block() }
    waitUntil { result.isCompleted }
    return result.getCompleted()
}

/** Stores a login as the login screens do. */
fun saveLogin(bean: LoginBean, phone: String) = UserRepository.saveUser(
    bean.userinfo.id, phone, bean.userinfo.merchant_name, bean.token, bean.userinfo.adcode, bean.userinfo.area.citycode
)
