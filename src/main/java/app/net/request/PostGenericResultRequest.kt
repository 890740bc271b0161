/*
 * Sends APPID, the stored token and caller args as one JSON object, parses the reply with
 * GenericResultDeserializer, and returns it through unwrapResponse as ApiResult<Any>. Only String
 * values are accepted, so every field goes out as a JSON string. Header, request and response logs
 * are tagged with the response URL, and the request log has the token replaced by ***.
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

suspend fun postGenericResultRequest(showLoading: Boolean, args: HashMap<String, String>?, url: String): ApiResult<Any> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    // A missing token is sent as "". Masking is skipped for "" because replacing an empty string
    // would insert "***" between every character.
    val token = UserRepository.instance.user.token ?: ""
    // The request and its logging run on IO. Showing and dismissing the dialog stay on the
    // caller's dispatcher.
    val response = withContext(Dispatchers.IO) {
        val params = HashMap<String, String>()
        // Caller args are merged after these, so a key named APPID or TOKEN in args overrides
        // them.
        params["APPID"] = "YOUR_APP_ID"
        params["TOKEN"] = token
        if (args != null) {
            params.putAll(args)
        }
        val req = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(params))
        val triple = withContext(Dispatchers.IO) {
            req.awaitResponseResult(GenericResultDeserializer())
        }
        // Headers are logged first. The request log after this replaces every occurrence of the
        // token, so with token abc, {"TOKEN":"abc","id":"1"} logs as {"TOKEN":"***","id":"1"}.
        triple.first.headers.toString().println("${triple.second.url}[Header]")
        // keep the session token out of the log
        val requestBody = String(triple.first.body.toByteArray())
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${triple.second.url}[Request]")
        String(triple.second.data).println("${triple.second.url}[Response]")
        triple
    }
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    // The triple from the IO block is handed over whole, with request and response alongside the
    // parse result.
    return ApiResponseHandler.unwrapResponse(response)
}
