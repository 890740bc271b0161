/*
 * Sends APPID, the stored token and the caller's params as JSON to url, decodes with
 * ApiResultDeserializer through Fuel's awaitResponseResult, and returns
 * ApiResponseHandler.unwrapResponse of the triple as ApiResult<Any>. Params may hold any value
 * type, since bodyParams is a HashMap<String, Any> that Gson serializes as a whole. When
 * showLoading is set, the loading dialog brackets the IO block, and the headers, the masked
 * request body and the raw response are logged with the response URL as tag.
 */
package app.net.request

import app.util.currentActivity
import app.util.printIfNotNull
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postApiResultJson(
    showLoading: Boolean,
    params: HashMap<String, Any>?,
    url: String
): ApiResult<Any> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    // A missing token is sent as an empty string, which also turns off token masking in the
    // request log.
    val token = UserRepository.instance.getUser().token ?: ""

    val triple = withContext(Dispatchers.IO) {
        val bodyParams = hashMapOf<String, Any>(
            "APPID" to "YOUR_APP_ID",
            "TOKEN" to token,
        )
        // Caller params are added last, so a caller key named APPID or TOKEN overrides these
        // defaults.
        if (params != null) {
            bodyParams.putAll(params)
        }
        val json = GsonProvider.gson.toJson(bodyParams)
        val jsonRequest = Fuel.post(
            url
        ).jsonBody(json)
        val responseTriple = withContext(Dispatchers.IO) {
            jsonRequest.awaitResponseResult(ApiResultDeserializer())
        }
        // Destructuring takes the sent request and the response; the full triple is still returned
        // below for unwrapping.
        val (request, rsp) = responseTriple

        request.headers.toString().printIfNotNull("${rsp.url}[Header]")
        // 日志中隐藏token
        val requestBody = request.body.toByteArray().toString(Charsets.UTF_8)
        // Every occurrence of the token in the logged body becomes ***; log tags carry the
        // response URL.
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).printIfNotNull("${rsp.url}[Request]")
        rsp.data.toString(Charsets.UTF_8).printIfNotNull("${rsp.url}[Response]")
        responseTriple
    }

    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(triple)
}
