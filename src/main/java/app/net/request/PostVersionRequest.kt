/*
 * Sends a POST with APPID, TOKEN and the caller's string params and returns what
 * ApiResponseHandler.unwrapResponse makes of the VersionResponseDeserializer result. The body is
 * an expression of coroutineScope, so the return type is inferred from unwrapResponse. The dialog
 * calls run in the caller's context around the IO block.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 *  用于接口返回vesionCode的POST请求，也需要自动登录
 */
suspend fun postVersionRequest(
        showLoading: Boolean,
        params: HashMap<String, String>?,
        url: String
) = coroutineScope {

    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    val token: String = UserRepository.instance.getUser().token ?: ""

    // The request body, network call and deserialization all run off the caller's thread.
    val result = withContext(Dispatchers.IO) {
        // Typed String to String, so only string params can be merged.
        val requestData = hashMapOf<String, String>()
        requestData["APPID"] = "YOUR_APP_ID"
        // An empty string is sent when the user has no token.
        requestData["TOKEN"] = token
        if (params != null) {
            // Caller params override APPID or TOKEN if they reuse those keys.
            requestData.putAll(params)
        }
        val fuel = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(requestData))
        // Besides the version payload, this deserializer stores refreshed tokens (code 300) and
        // starts re-login (code 302).
        val deserializer = VersionResponseDeserializer()

        val responseResult = withContext(Dispatchers.IO) {
            fuel.awaitResponseResult(deserializer)
        }

        // All three log lines are tagged with the response URL; the request and reply bytes are
        // decoded with the platform default charset.
        responseResult.first.headers.toString().printIfNotNull("${responseResult.second.url}[Header]")
        String(responseResult.first.body.toByteArray()).printIfNotNull("${responseResult.second.url}[Request]")
        String(responseResult.second.data).printIfNotNull("${responseResult.second.url}[Response]")

        // Returned whole, so unwrapResponse sees failures as well as parsed results.
        responseResult
    }

    // The dialog is hidden only after the response has been logged.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    ApiResponseHandler.unwrapResponse(result)
}
