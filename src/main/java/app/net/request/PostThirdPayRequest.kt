/*
 * Posts APPID, TOKEN and caller params as JSON and returns an untyped ApiResult from the reply.
 * Sending and decoding go through awaitResult with a ThirdPayDeserializer, and the value it
 * returns is read as request (first) and response (second) for logging. Everything network-related
 * runs on Dispatchers.IO, and the final value goes to ApiResponseHandler.unwrapResponse. When
 * showLoading is set, a loading dialog covers the call.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 携带 APPID 与 TOKEN 以 JSON 形式发起 POST 请求，记录请求与响应日志后解析结果
 */
suspend fun postThirdPayRequest(
    showLoading: Boolean,
    params: HashMap<String, Any>?,
    url: String
): ApiResult<*> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    // A missing token is still sent, as an empty TOKEN field.
    val token = UserRepository.instance.getUser().token ?: ""
    // httpResponse is the value returned by awaitResult, after it has been logged.
    val httpResponse = withContext(Dispatchers.IO) {
        val map = hashMapOf<String, Any>()
        map["APPID"] = "YOUR_APP_ID"
        map["TOKEN"] = token
        // Caller params go in after APPID and TOKEN, so a caller key with either name overrides
        // it.
        params?.let { map.putAll(it) }

        // The JSON is produced once and passed to jsonBody as a string.
        val json = GsonProvider.gson.toJson(map)
        val request = Fuel.post(url)
            .jsonBody(json)
        // awaitResult gets the built request together with a new ThirdPayDeserializer.
        val result = withContext(Dispatchers.IO) { awaitResult(request, ThirdPayDeserializer()) }

        result.first.headers.toString().println("${result.second.url}[Header]")
        // 请求体中含有 TOKEN，写日志前将其隐去
        val requestBody = String(result.first.body.toByteArray())
        // Masking runs only for a non-empty token, because replacing an empty string would put the
        // mask between every character.
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${result.second.url}[Request]")
        // The response data is logged unchanged.
        String(result.second.data).println("${result.second.url}[Response]")
        result
    }

    // The dialog is closed only after the response has been received and logged.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    // unwrapResponse turns the logged value into the returned ApiResult.
    return ApiResponseHandler.unwrapResponse(httpResponse)
}
