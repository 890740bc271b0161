/*
 * Posts APPID, the user's token and the caller's string params as JSON to url, awaits the reply on
 * IO through awaitFuelResponse with a JsonResponseDeserializer for Any, and returns
 * ApiResponseHandler.unwrapResponse of the triple as ApiResult<*>. When asked for, the loading
 * dialog is shown before the IO block and dismissed after it. Request headers, the request body
 * with the token replaced by *** and the raw response are logged, each tagged with the response
 * URL.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postAnyJsonRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    // A null token is sent empty; the log masking below skips that case, since replacing an empty
    // string inserts the mask between every character.
    val userToken = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val allParams = HashMap<String, String>()
        allParams["APPID"] = "100022"
        allParams["TOKEN"] = userToken
        // Caller params are added last, so a caller-supplied APPID or TOKEN replaces the defaults.
        if (params != null) allParams.putAll(params)

        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(allParams))
        val response = withContext(Dispatchers.IO) {
            awaitFuelResponse(request, JsonResponseDeserializer(Any::class.java))
        }
        response.first.headers.toString().printIfNotNull("${response.second.url}[Header]")
        // response.first is the sent request, so this logs the outgoing JSON body.
        val requestBody = String(response.first.body.toByteArray(), Charsets.UTF_8)
        // 请求体日志中隐去 token
        (if (userToken.isEmpty()) requestBody else requestBody.replace(userToken, "***")).printIfNotNull("${response.second.url}[Request]")
        // The response body is logged unchanged, decoded as UTF-8.
        String(response.second.data, Charsets.UTF_8).printIfNotNull("${response.second.url}[Response]")
        // The triple is returned untouched, so logging has no effect on unwrapping.
        response
    }
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    return ApiResponseHandler.unwrapResponse(result)
}
