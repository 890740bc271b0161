/*
 * Posts APPID, the stored token and the caller's params as JSON to url, decodes with
 * CalculateResultDeserializer, and returns ApiResponseHandler.unwrapResponse of the triple as
 * ApiResult<*>. showLoading defaults to false, so the dialog appears only when a caller asks for
 * it. The headers, the sent body and the raw response are logged inside the IO block.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postCalculateRequest(
    showLoading: Boolean = false,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) currentActivity?.showLoadingDialog()
    // 添加额外值
    var token = UserRepository.instance.user.token ?: ""
    val triple = withContext(Dispatchers.IO) {
        val map = HashMap<String, String>().apply {
            this["APPID"] = "100022"
            this["TOKEN"] = token
            // Caller params are added last, so a caller key named APPID or TOKEN replaces the
            // defaults above.
            params?.let { this.putAll(it) }
        }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(CalculateResultDeserializer())
        }

        // Headers, request body and response body are each logged under the response URL.
        result.first.headers.toString().printIfNotNull("${result.second.url}[Header]")
        // The logged body is decoded as UTF-8 from the request's own bytes, so the log shows
        // exactly what was posted.
        String(result.first.body.toByteArray(), Charsets.UTF_8).printIfNotNull("${result.second.url}[Request]")
        String(result.second.data, Charsets.UTF_8).printIfNotNull("${result.second.url}[Response]")
        result
    }

    if (showLoading) currentActivity?.dismissLoadingDialog()
    // The caller gets the result of ApiResponseHandler.unwrapResponse, not the raw triple.
    return ApiResponseHandler.unwrapResponse(triple)
}
