/*
 * Holds at most one current WebSocketClient. open builds a new client each time, records it in
 * current and only then connects it. Callbacks compare their own client with current, so a client
 * that reconnect replaced or cancel stopped neither sends its registration nor reports its close.
 * The calls go in this order: connect once with the drop handler, reconnect any number of times,
 * and cancel last. After cancel, reconnect returns at once, and any client still opening closes
 * itself in onOpen.
 */
package app.core.biz.push

import android.content.Context
import app.data.repo.UserRepository
import app.net.request.GsonProvider
import app.push.Cancellable
import app.push.PushNotifier
import app.util.currentActivity
import app.util.printError
import com.quadera.shangjia.bean.SocketReceiveBean
import com.quadera.shangjia.bean.SocketSendBean
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI

/**
 * The live-update connection: a WebSocket to the server. On open it registers the store with two
 * SocketSendBean commands (101 location and device info, 102 foreground state); every message it
 * receives goes to PushNotifier.dispatch, except "cmd" messages, which are answered with the
 * command they name. A drop that was not asked for (cancel/reconnect) is reported to the
 * Cancellable given to connect, which is expected to make a new client.
 */
class SocketClient(private val context: Context, private val uri: URI) {
    /**
     * The only client whose callbacks still count. Every other client is stale and ignores its own
     * events.
     */
    private var current: WebSocketClient? = null
    /**
     * Cleared by cancel, so a close that arrives after cancel finds null and reports nothing.
     */
    private var dropped: Cancellable? = null
    @Volatile
    private var cancelled = false

    fun connect(dropped: Cancellable) {
        this.dropped = dropped
        open()
    }

    /**
     * Closes the connection and opens a new one, which sends the foreground state anew.
     */
    fun reconnect() {
        if (cancelled) return
        val old = current
        // The new client becomes current before the old one is closed. That way the old client's
        // onClose sees current !== this and does not report a drop.
        open()
        old?.close()
    }

    fun cancel() {
        cancelled = true
        dropped = null
        // cancelled is set before this close, so the onClose it triggers skips the drop report.
        current?.close()
    }

    private fun open() {
        // User fields are read once per open. The location message therefore shows the user as
        // they were when this connection was made, also when it is re-sent for a later 101
        // command.
        val user = UserRepository.instance.user
        // A user with no id sends an empty uid in both messages.
        val uid = user.userId?.toString() ?: ""
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        // A missing latitude or longitude is sent as 0.0.
        val location = SocketSendBean(
            uid = uid,
            data = SocketSendBean.LocationInfo(
                lat = user.latitude ?: 0.0,
                lng = user.longitude ?: 0.0,
                lmId = null,
                name = user.merchantName,
                uid = uid,
                version = version
            )
        )
        val ws = object : WebSocketClient(uri) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                // A client replaced or cancelled while it was still connecting closes at once.
                if (cancelled || current !== this) {
                    close()
                    return
                }
                // Registration order is the location message first, then the foreground state.
                send(GsonProvider.gson.toJson(location))
                send(GsonProvider.gson.toJson(appStatus(uid)))
            }

            override fun onMessage(message: String?) {
                // Null or empty frames are dropped before any parsing.
                if (message.isNullOrEmpty()) return
                try {
                    val bean = GsonProvider.gson.fromJson(message, SocketReceiveBean::class.java)
                    if (bean.type == "cmd") {
                        // bean.data is parsed a second time, into Cmd. cmdType values other than
                        // 101 and 102 get no reply.
                        when (GsonProvider.gson.fromJson(bean.data, SocketReceiveBean.Cmd::class.java).cmdType) {
                            101 -> send(GsonProvider.gson.toJson(location))
                            102 -> send(GsonProvider.gson.toJson(appStatus(uid)))
                        }
                    } else {
                        PushNotifier.dispatch(context, bean)
                    }
                } catch (e: Exception) {
                    // A malformed message only prints a stack trace. The connection stays open and
                    // later messages are still handled.
                    e.printStackTrace()
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                // Only a close of the current client before cancel counts as a drop. Closes by the
                // server and local closes are treated alike, since remote is not checked.
                if (!cancelled && current === this) dropped?.cancel()
            }

            // Errors are only logged here. Any drop report still comes through onClose.
            override fun onError(ex: Exception?) {
                "$uri: $ex".printError()
            }
        }
        current = ws
        ws.connect()
    }

    /**
     * Recomputed on every call, so a 102 command reports whether an activity is current at that
     * moment.
     */
    private fun appStatus(uid: String) = SocketSendBean(
        uid = uid,
        data = SocketSendBean.AppStatusInfo(isForeground = if (currentActivity != null) 1 else 0)
    )
}
