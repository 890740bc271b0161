/*
 * Posts a message request. APPID, the stored token and caller params are sent as a JSON body on
 * Dispatchers.IO and parsed by MessageResultDeserializer. After the reply, the headers, the
 * request body with the token replaced by *** and the raw response are logged under the response
 * URL. The triple is then unwrapped into a nullable ApiResult<MessageBean?>.
 */
package app.net.request

import app.util.currentActivity
import app.util.println
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.MessageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postMessageJson(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<MessageBean?>? {
    if (showLoading) currentActivity?.showLoadingDialog()
    // A missing token becomes an empty string; the log masking below skips it, since replacing an
    // empty string would put *** between every character.
    val token = UserRepository.instance.getUser().token ?: ""
    val triple = withContext(Dispatchers.IO) {
        val allParams = HashMap<String, String>()
        allParams["APPID"] = "YOUR_APP_ID"
        allParams["TOKEN"] = token
        // Caller params go in last, so a caller key named APPID or TOKEN replaces the defaults.
        params?.let {
            allParams.putAll(it)
        }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(allParams))
        val deserializer = MessageResultDeserializer()
        val exchange = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        // Destructuring takes only the first two parts of the triple. The parse result stays in
        // exchange, which is what the block returns.
        val (sentRequest, response) = exchange
        sentRequest.headers.toString().println("${response.url}[Header]")
        // keep the session token out of the log
        String(sentRequest.body.toByteArray())
            .let { if (token.isEmpty()) it else it.replace(token, "***") }
            .println("${response.url}[Request]")
        // The response body is logged as received, decoded with the platform default charset.
        String(response.data).println("${response.url}[Response]")
        exchange
    }
    if (showLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(triple)
}
