/*
 * Turns a received SocketReceiveBean into something the user sees. buildIntent maps the bean's
 * type to an Intent for an order detail, after-sales review or coupons screen. dispatch then shows
 * the message either as a slide-away popup over the current CoroutineActivity or as a system
 * notification. The notification is posted to the channel that createNotificationChannel registers
 * under the same id, so on Android O and later that channel must exist before dispatch posts.
 * Every dispatch also reports the message's msgId to the server on an IO coroutine, whichever path
 * was taken.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.net.request.GsonProvider
import app.net.request.ServerApi
import app.ui.popup.SlideAwayPopup
import app.util.currentActivity
import app.util.callbacks
import app.util.playRingtoneSound
import com.quadera.shangjia.R
import com.quadera.shangjia.activity.order.manage.OrderDetailActivity
import com.quadera.shangjia.activity.order.manage.ReviewAfterSalesActivity
import com.quadera.shangjia.activity.user.wallet.CouponsActivity
import com.quadera.shangjia.bean.SocketReceiveBean
import com.quadera.shangjia.service.PushHandlerService
import com.quadera.lib.activity.CoroutineActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PushNotifier {
    /**
     * Incremented for each posted notification and used both as the notification id and as the
     * PendingIntent request code, so successive notifications do not replace each other.
     */
    private var notificationId = 0

    /**
     * Returns null when bean.action is false or the type is not one of the three handled. For the
     * two order types, data that is JSON null yields an Intent with no component. For example,
     * type "order_status_modify" with order data gives an Intent targeting OrderDetailActivity in
     * this package, carrying that order's orderCode.
     */
    fun buildIntent(context: Context, bean: SocketReceiveBean): Intent? {
        var intent: Intent? = null
        if (bean.action) {
            when (bean.type) {
                "order_status_modify" -> // 订单状态变更
                    if (bean.data.isJsonNull) intent = Intent()
                    else {
                        // Data is parsed into an Order only to read its orderCode; malformed JSON
                        // makes Gson throw here.
                        val order = GsonProvider.gson.fromJson(bean.data, SocketReceiveBean.Order::class.java)
                        GlobalScope.launch {
                            val bundle = Bundle()
                            callbacks[OrderDetailActivity::class.java.name]?.onBundle(bundle)
                        }
                        intent = Intent()
                        intent.component = ComponentName(context.packageName, OrderDetailActivity::class.java.name)
                        // NEW_TASK allows starting the Intent from a Context that is not an
                        // Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("orderCode", order.orderCode)
                    }
                "order_service" // 售后服务
                -> if (bean.data.isJsonNull) intent = Intent() else {
                    val order = GsonProvider.gson.fromJson(bean.data, SocketReceiveBean.Order::class.java)
                    GlobalScope.launch {
                        val bundle = Bundle()
                        callbacks[ReviewAfterSalesActivity::class.java.name]?.onBundle(bundle)
                    }
                    intent = Intent()
                    intent.component = ComponentName(context.packageName, ReviewAfterSalesActivity::class.java.name)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("orderCode", order.orderCode)
                }
                "coupon" -> {
                    GlobalScope.launch {
                        val bundle = Bundle()
                        callbacks[CouponsActivity::class.java.name]?.onBundle(bundle)
                    }
                    intent = Intent()
                    intent.component = ComponentName(context.packageName, CouponsActivity::class.java.name)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }
        }

        return intent
    }

    fun openIntent(context: Context?, intent: Intent?) {
        // Does nothing if either argument is null, so a bean that maps to no Intent makes a tap a
        // no-op.
        if (context != null && intent != null) context.startActivity(intent)
    }

    fun createNotificationChannel(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; on older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the one passed to NotificationCompat.Builder in dispatch;
            // IMPORTANCE_HIGH lets posted notifications appear as heads-up.
            val channel = NotificationChannel("推送服务", "推送服务", NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(true)
                enableVibration(true)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                setShowBadge(true)
            }

            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun playNotificationSound(context: Context) {
        context.playRingtoneSound(type = RingtoneManager.TYPE_NOTIFICATION)
    }

    fun dispatch(context: Context, bean: SocketReceiveBean) {
        // Built once and shared by both paths: the popup's click handler and the notification's
        // content intent.
        val intent = buildIntent(context, bean)
        val me = currentActivity as? CoroutineActivity
        // The popup is shown on the main dispatcher when a CoroutineActivity is current; the
        // system notification below is posted only when there is none or its launch returns null.
        if (me == null || me.launch(Dispatchers.Main) {
                SlideAwayPopup(me).apply {
                    setContentLayout(R.layout.popup_slide_away)
                    findViewInContent<TextView>(R.id.UI_Float_Title).text = bean.title
                    findViewInContent<TextView>(R.id.UI_Float_Context).text = bean.content
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // currentActivity is read at click time, so the Intent starts from
                            // whichever Activity is current then, not necessarily the one that
                            // showed the popup.
                            openIntent(currentActivity, intent)
                        }
                    })
                    show()
                }
                // The sound is played only on the popup path; the notification path relies on
                // DEFAULT_ALL instead.
                playNotificationSound(context)
            } == null) {
            val pushId = notificationId++
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationCompat.Builder(context, "推送服务")
            // Tapping the notification starts PushHandlerService, with the built Intent (possibly
            // null) under "data"; the request code pushId gives each notification its own intent.
            builder.setSmallIcon(R.drawable.ic_launcher_72)
                .setContentTitle(bean.title)
                .setContentText(bean.content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(context, pushId,
                    Intent(context, PushHandlerService::class.java)
                        .putExtra("PushChannel", "um")
                        .putExtra("data", intent),
                    PendingIntent.FLAG_UPDATE_CURRENT))

            val notification = builder.build()
            manager.notify(pushId, notification)
        }

        // dispatch returns without waiting for this call to finish.
        GlobalScope.launch(Dispatchers.IO) {
            ServerApi.messageReceived(bean.msgId, false)
        }
    }
}
