/*
 * Fetches the main notice. APPID, the stored token and caller params, whose values may be null,
 * are serialized by Gson, posted on Dispatchers.IO and parsed by NoticeResponseDeserializer.
 * Headers and both bodies are logged under the response URL, and the triple is unwrapped into
 * ApiResult<MainNoticeBean> after the dialog is dismissed.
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
import com.quadera.shangjia.bean.MainNoticeBean

/**
 * Posts params as a JSON body with the app id and stored token added, and logs headers, request
 * and response.
 */
suspend fun postMainNoticeJson(
    showLoading: Boolean,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<MainNoticeBean> {

    // With no current activity no dialog shows, and the same check skips dismissal.
    if (showLoading) currentActivity?.showLoadingDialog()
    // Read on the caller's context before the IO switch; a null token becomes an empty string.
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
            triple.first.headers.toString().println("${triple.second.url}[Header]")
            // Both bodies are decoded with the platform default charset and logged in full.
            String(triple.first.body.toByteArray()).println("${triple.second.url}[Request]")
            String(triple.second.data).println("${triple.second.url}[Response]")
            triple
        }

    if (showLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(response)
}
