/*
 * Drives ServerApi from a resumed activity against the test server. It checks the parsed bean and
 * the side effects each response code triggers: a toast for a failing status, a cleared session
 * and the login screen for 302, and a refreshed token for 300. Calls go through onMain because the
 * suspending calls resume on the main thread, which Robolectric only runs when its looper is
 * pumped. The last test checks how Gson handles fields whose JSON kind does not match.
 */
package app.net.request

import android.os.Looper
import android.view.View
import app.data.repo.UserRepository
import app.pay.Md5Helper
import com.quadera.shangjia.activity.PHONE
import com.quadera.shangjia.bean.LoginBean
import com.github.kittinunf.fuel.core.FuelManager
import com.quadera.lib.activity.BaseActivity
import com.quadera.shangjia.activity.StandInServerTest
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

/** ServerApi calls as the screens make them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ServerApiTest : StandInServerTest() {

    /** The screen on top, for the dialogs, toasts and the return to login. */
    class ScreenActivity : BaseActivity() {
        override fun onClick(v: View?) {
        }
    }

    private lateinit var screen: ScreenActivity

    @Before
    fun setUp() {
        // A new activity is built for every test, so there is always a current activity for
        // toasts, dialogs and the start of the login screen.
        screen = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
    }

    /** Runs [call] in a coroutine on the main thread, as a screen's launch { } does, until it returns. */
    private fun <T> onMain(call: suspend () -> T): T {
        val result = MainScope().async { call() }
        // The async body runs only when the paused main looper is idled. Sleeping briefly between
        // idles lets the network reply arrive on its own thread and the coroutine resume.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // One more idle runs the work posted as the call finished, such as a toast or an activity
        // start, before the assertions look for it.
        shadowOf(Looper.getMainLooper()).idle()
        // result is already complete here, so runBlocking only returns its value or rethrows its
        // failure.
        return runBlocking { result.await() }
    }

    private fun signIn() {
        val login = onMain { ServerApi.login("13800000000", "123456", false) }.data!!
        // Stores the login the way a screen does, so the calls that follow carry its token.
        UserRepository.saveUser(login.userinfo.id, "13800000000", login.userinfo.merchant_name, login.token,
            login.userinfo.adcode, login.userinfo.area.citycode)
    }

    @Test
    fun callComesBackAsItsBean() {
        signIn()

        val addresses = onMain { ServerApi.getAddressList(1, false) }

        assertTrue(addresses.isSuccess)
        // The list arrives under data.data because AddressResultBean maps the JSON items key onto
        // its data property.
        assertEquals("330106", addresses.data!!.data[0].adCode)
        assertTrue(addresses.data!!.data[0].default)
    }

    @Test
    fun failingStatusShowsItsMessage() {
        val login = onMain { ServerApi.login("13800000000", "wrong", false) }

        assertFalse(login.isSuccess)
        assertEquals(10002, login.errorCode)
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun code302ClearsLocalDataAndOpensLogin() {
        UserRepository.saveUser(7, "13800000000", "示例便利店", "a-token-the-server-never-issued", "330106", "330100")

        val addresses = onMain { ServerApi.getAddressList(1, false) }

        // The server does not recognise this token and answers 302. That counts as a failure,
        // erases the stored token and starts LoginActivity from the screen on top.
        assertEquals(302, addresses.code)
        assertFalse(addresses.isSuccess)
        assertNull(UserRepository.getUser().token)
        assertEquals("com.quadera.shangjia.activity.login.LoginActivity",
            shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun code300StoresTheNewTokenAndCountsAsSuccess() {
        signIn()
        // The stand-in server never answers 300, so one call's answer is played here.
        val refresher = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        refresher.createContext("/seller/isEnable") { exchange ->
            val body = """{"code":300,"datas":{"status":0,"message":"ok"},"jwt_update":"token-2"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        refresher.start()
        FuelManager.instance.basePath = "http://127.0.0.1:${refresher.address.port}"

        val enabled = try { onMain { ServerApi.isStoreEnable(false) } } finally { refresher.stop(0) }

        assertTrue(enabled.isSuccess)
        // The 300 answer reaches the caller as code 200 and success, and jwt_update is saved as
        // the new token.
        assertEquals(200, enabled.code)
        assertEquals("token-2", UserRepository.getUser().token)
    }

    @Test
    fun callersParametersReachTheRequestBody() {
        val params = hashMapOf("username" to PHONE, "password" to Md5Helper.hash("123456"))
        // Each posting helper gets its own copy of the same map, with the password hashed by
        // Md5Helper.
        assertTrue(onMain { postAnyJsonResponseOnMain(false, HashMap(params), "/login") }.isSuccess)
        assertTrue(onMain { postApiResponseRequest(false, HashMap(params), "/login") }.isSuccess)
    }

    @Test
    fun fieldOfAnotherKindIsSkippedAndTheFieldsAfterItStillParse() {
        // A boolean, an object and an array arrive where other kinds are expected. Each is skipped
        // and its field keeps its default, and merchant_name, which comes after them, still
        // parses.
        val info = GsonProvider.gson.fromJson("""{"adcode":true,"id":{"n":7},"seller_type_name":[1],"merchant_name":"示例便利店"}""",
            LoginBean.Userinfo::class.java)
        assertEquals("", info.adcode)
        assertEquals(0, info.id)
        assertEquals("示例便利店", info.merchant_name)
    }
}
