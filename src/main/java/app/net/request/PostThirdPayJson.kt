/*
 * Posts APPID, TOKEN and caller params as JSON and returns the reply, parsed by
 * ThirdPayResponseParser, as ApiResult<ThirdPayBean>. Params allow null values, and how those
 * nulls appear in the body depends on the shared Gson settings. The request is sent and its
 * headers and bodies are logged on IO. The triple is then unwrapped by
 * ApiResponseHandler.unwrapResponse. The loading dialog is optional and wraps the whole call.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.ThirdPayBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same request as postMainNoticeJson, but ThirdPayResponseParser parses the reply and may store a refreshed
 * token or start the login check.
 */
suspend fun postThirdPayJson(
    showLoading: Boolean,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<ThirdPayBean> {
    if (showLoading) currentActivity?.showLoadingDialog()
    // Read before sending, so a token refreshed by this reply only reaches later calls.
    val token = UserRepository.getUser().token ?: ""
    val response =
        withContext(Dispatchers.IO) {
            // The map's value type is Any?, matching params, so putAll can copy null values
            // across.
            val requestData = HashMap<String, Any?>()
            requestData["APPID"] = "100022"
            requestData["TOKEN"] = token
            // Caller keys named APPID or TOKEN replace the defaults.
            params?.let { requestData.putAll(it) }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(requestData))
            val triple = withContext(Dispatchers.IO) {
                // The parser is created fresh for each call.
                request.awaitResponseResult(ThirdPayResponseParser())
            }
            triple.first.headers.toString().println("${triple.second.url}[Header]")
            // The request body is read from the sent request and decoded as UTF-8 by
            // String(ByteArray).
            String(triple.first.body.toByteArray()).println("${triple.second.url}[Request]")
            String(triple.second.data).println("${triple.second.url}[Response]")
            // The triple is the block's value and becomes response.
            triple
        }

    if (showLoading) currentActivity?.dismissLoadingDialog()
    // The ThirdPayBean payload is reached only through unwrapResponse.
    return ApiResponseHandler.unwrapResponse(response)
}
