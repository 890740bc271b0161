package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logDebug
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posts params as a JSON body with the app id and stored token added, and logs headers, request
 * and response.
 */
suspend fun postJson(
    showLoading: Boolean,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<Any?> {

    // With no current activity no dialog shows, and the same check skips dismissal.
    if (showLoading) UiUtils.getCurrentActivity()?.showLoadingDialog()
    val token = UserRepository.getUser().token ?: ""
    val response =
        withContext(Dispatchers.IO) {
            val requestData = HashMap<String, Any?>()
            requestData["APPID"] = "100022"
            requestData["TOKEN"] = token
            // Added after APPID and TOKEN, so caller keys with those names replace them.
            params?.let { requestData.putAll(it) }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(requestData))
            val triple = withContext(Dispatchers.IO) {
                request.awaitResponseResult(NoticeResponseDeserializer())
            }
            logDebug(triple.first.headers.toString(), "${triple.second.url}[Header]")
            logDebug(String(triple.first.body.toByteArray()), "${triple.second.url}[Request]")
            logDebug(String(triple.second.data), "${triple.second.url}[Response]")
            triple
        }

    if (showLoading) UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(response)
}
