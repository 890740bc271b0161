/*
 * Checks how PushNotifier turns a parsed push into a system notification or an on-screen popup,
 * depending on whether currentActivity is set, and which screen each push opens. The notification
 * path is followed to the end. Its content intent is fed to PushHandlerService, which must start
 * the order's detail screen, and the server's message list must show the message as read. The
 * popup path and SlideAwayPopup's own measuring and re-showing are checked on the main looper,
 * which is run one task at a time or for a set time.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.net.request.GsonProvider
import app.net.request.ServerApi
import app.ui.popup.SlideAwayPopup
import app.util.currentActivity
import com.quadera.lib.activity.BaseActivity
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.StandInServerTest
import com.quadera.shangjia.activity.call
import com.quadera.shangjia.activity.main.signInWithPaidOrder
import com.quadera.shangjia.activity.order.manage.OrderDetailActivity
import com.quadera.shangjia.activity.user.wallet.CouponsActivity
import com.quadera.shangjia.activity.waitUntil
import com.quadera.shangjia.bean.SocketReceiveBean
import com.quadera.shangjia.service.PushHandlerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PushNotifierTest : StandInServerTest() {

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** A screen for the popup to show over. */
    class Screen : BaseActivity() {
        override fun onClick(v: View?) {}
    }

    /**
     * Parses JSON with the app's Gson into the bean that a push delivers.
     */
    private fun bean(json: String) = GsonProvider.gson.fromJson(json, SocketReceiveBean::class.java)

    @Test
    fun messageInTheBackgroundIsANotificationThatOpensTheOrder() {
        val code = signInWithPaidOrder()
        server.riderStep(code)
        // messageCode supplies the msg_id that the push below carries for status 3 of this order.
        val msgId = server.messageCode(code, 3)
        // With no current activity the app counts as being in the background, so dispatch posts a
        // notification instead of a popup.
        currentActivity = null

        PushNotifier.dispatch(app, bean("""{"type":"order_status_modify","action":true,"title":"骑手已接单","content":"订单$code",
            "msg_id":"$msgId","data":{"order_code":"$code","order_status":3}}"""))

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("骑手已接单", shadowOf(posted).contentTitle)
        // Dispatch is expected to mark the message as read on the server, so the test waits until
        // the newest message reports isRead 1.
        waitUntil { call { ServerApi.getMessageList(1, 10, false) }.data!!.items[0].isRead == 1 }
        // tapping it: PushHandlerService opens the order
        val tap = shadowOf(posted.contentIntent).savedIntent
        // The tap is replayed by feeding the saved content intent to the service and calling
        // handleIntent directly.
        Robolectric.buildIntentService(PushHandlerService::class.java, tap).create().handleIntent()
        val opened = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, opened.component?.className)
        assertEquals(code, opened.getStringExtra("orderCode"))
    }

    @Test
    fun messageInTheForegroundIsAPopupOverTheScreen() {
        val code = signInWithPaidOrder()
        val failures = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val before = main.uncaughtExceptionHandler
        // Exceptions thrown on the main thread while its looper runs are collected instead of
        // ending the test, and are then asserted to be none. The earlier handler is restored in
        // finally.
        main.setUncaughtExceptionHandler { _, e -> failures += e }
        try {
            val screen = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("orderCode", code)).setup().get()
            PushNotifier.dispatch(app, bean("""{"type":"order_status_modify","action":true,"title":"骑手已接单","content":"订单$code",
                "data":{"order_code":"$code","order_status":3}}"""))
            // the popup slides away after a while: the main looper is run one task at a time until it shows
            repeat(20) { if (screen.findViewById<TextView>(R.id.UI_Float_Title) == null) shadowOf(Looper.getMainLooper()).runOneTask() }
            assertEquals("骑手已接单", screen.findViewById<TextView>(R.id.UI_Float_Title).text.toString())
            assertEquals(listOf<Throwable>(), failures)
        } finally {
            main.uncaughtExceptionHandler = before
        }
    }

    @Test
    fun couponMessageOpensCouponsAndUnactionableOnesNothing() {
        // Only the coupon type with action true gives an intent. Action false, or any other type,
        // gives null.
        assertEquals(CouponsActivity::class.java.name,
            PushNotifier.buildIntent(app, bean("""{"type":"coupon","action":true,"data":null}"""))?.component?.className)
        assertNull(PushNotifier.buildIntent(app, bean("""{"type":"coupon","action":false,"data":null}""")))
        assertNull(PushNotifier.buildIntent(app, bean("""{"type":"other","action":true,"data":null}""")))
    }

    @Test
    fun eachNotificationOpensItsOwnOrder() {
        currentActivity = null
        for (code in listOf("A0001", "B0002")) PushNotifier.dispatch(app, bean("""{"type":"order_status_modify","action":true,
            "title":"骑手已接单","content":"订单$code","msg_id":"0","data":{"order_code":"$code","order_status":3}}"""))

        // Each content intent wraps the target intent under the data extra. The codes must come
        // out as A0001 then B0002, showing that the second notification did not overwrite the
        // first one's extras.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("A0001", "B0002"), posted.map {
            shadowOf(it.contentIntent).savedIntent.getParcelableExtra<Intent>("data")!!.getStringExtra("orderCode")
        })
    }

    /** Text is laid out for real here, so its height follows the width it is measured at. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun popupIsMeasuredAtTheScreensWidthAndStaysWhenShownAgainWhileLeaving() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val popup = SlideAwayPopup(screen).apply {
            setContentLayout(R.layout.popup_slide_away)
            findViewInContent<TextView>(R.id.UI_Float_Context).text = "订单已送达，感谢您的使用，欢迎再次下单"
            show()
        }
        // A second of looper time lets the showing and its layout finish.
        looper.idleFor(Duration.ofMillis(1000))
        // the height kept for hiding is the height the popup has on the screen
        assertEquals(popup.contentView.height, popup.contentHeight)

        // shown again while it slides away
        popup.hide()
        // hide starts the slide-away. Showing again at once must cancel it, so the view stays
        // attached and fully in place at translationY 0.
        popup.show()
        looper.idleFor(Duration.ofMillis(1000))
        assertNotNull(popup.contentView.parent)
        assertEquals(0f, popup.contentView.translationY)
    }
}
