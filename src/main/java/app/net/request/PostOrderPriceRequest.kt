/*
 * Sends an order-price query as a JSON POST and returns the reply as an ApiResult<OrderPriceBean>.
 * The body holds APPID, TOKEN and the caller's params. An optional loading dialog is shown before
 * the network work and closed after it. The body is built, sent and logged on Dispatchers.IO, and
 * the Fuel triple that comes back is passed to ApiResponseHandler.unwrapResponse.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap
import com.quadera.shangjia.bean.OrderPriceBean

/**
 * A TOKEN field is always sent, even when no user token is stored.
 */
internal suspend fun postOrderPriceRequest(showLoading: Boolean, params: HashMap<String, String>?, url: String): ApiResult<OrderPriceBean> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    // The token is read once, before the switch to IO, and that same value goes into the body.
    val token = UserRepository.instance.user.token ?: ""
    val response = withContext(Dispatchers.IO) {
        val body = HashMap<String, String>().apply {
            put("APPID", "YOUR_APP_ID")
            put("TOKEN", token)
            // Caller params go in last, so a key named APPID or TOKEN in params replaces the
            // default value.
            if (params != null) putAll(params)
        }
        val serialized = GsonProvider.gson.toJson(body)
        val request = Fuel.post(url)
            .jsonBody(serialized)
        val deserializer = OrderPriceDeserializer()
        // awaitResponseResult returns a Triple of sent request, response and decoded result. The
        // also block logs from that triple and leaves it unchanged as the block's value.
        withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
            .also {
                it.first.headers.toString().println("${it.second.url}[Header]")
                // the token is masked so it never reaches the log
                GsonProvider.gson.toJson(HashMap(body).apply { put("TOKEN", "***") }).println("${it.second.url}[Request]")
                // The response bytes are decoded as UTF-8 only for the log entry.
                String(it.second.data, Charsets.UTF_8).println("${it.second.url}[Response]")
            }
    }
    // The dialog is dismissed only if it was shown above, after the response has been logged.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    // The caller gets whatever unwrapResponse builds from the triple.
    return ApiResponseHandler.unwrapResponse(response)
}
