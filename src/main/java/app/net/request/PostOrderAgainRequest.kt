/*
 * Posts an order-again request. APPID, the stored token and caller params are serialized by Gson,
 * sent on Dispatchers.IO and parsed by OrderAgainResponseDeserializer. Headers, the request body
 * with the token masked and the response body are logged as UTF-8 text under the response URL. The
 * triple is then unwrapped into ApiResult<OrderAgainBean>.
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
import com.quadera.shangjia.bean.OrderAgainBean

/**
 * Default APPID and TOKEN go in first, so a caller key with the same name replaces them. The
 * dialog is shown and dismissed only when showLoding is true.
 */
suspend fun postOrderAgainRequest(
    showLoding:Boolean,
    param: HashMap<String, String>?,
    url: String
) : ApiResult<OrderAgainBean> {
    if(showLoding) {
        currentActivity?.showLoadingDialog()
    }
    // A missing token is still sent, as an empty TOKEN value.
    val token = UserRepository.user.token?:""
    val response = withContext(Dispatchers.IO) {
        val tempParams = hashMapOf<String, String>()
        tempParams["APPID"] = "100022"
        tempParams["TOKEN"] = token

        // Merged after the fixed keys; when param is null, only APPID and TOKEN are sent.
        param?.let { tempParams.putAll(it) }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(tempParams))
        val deserializer = OrderAgainResponseDeserializer()
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        result.first.headers.toString().println("${result.second.url}[Header]")
        // Read back from the sent request. With token abc, {"TOKEN":"abc"} logs as
        // {"TOKEN":"***"}, and an empty token skips the replace.
        val requestBody = String(result.first.body.toByteArray(), Charsets.UTF_8)
        // the token is masked so that it does not end up in the log
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${result.second.url}[Request]")
        String(result.second.data, Charsets.UTF_8).println("${result.second.url}[Response]")
        result
    }

    if(showLoding) {
        currentActivity?.dismissLoadingDialog()
    }
    // The dialog is dismissed before the result is unwrapped.
    return ApiResponseHandler.unwrapResponse(response)
}
