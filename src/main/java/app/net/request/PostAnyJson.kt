/*
 * Posts APPID, the stored token and any caller params as a JSON body to url, decodes the reply
 * with JsonResponseDeserializer(Any::class.java) through postAwait, and returns
 * ApiResponseHandler.unwrapResponse of the resulting triple. The optional loading dialog is shown
 * before the IO block and dismissed after it, on the caller's dispatcher. Inside the block the
 * headers, the sent body and the raw response are logged under the response URL.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun postAnyJson(showLoading: Boolean, params: HashMap<String, Any?>?, url: String): ApiResult<Any> {

    if (showLoading) {
        // UI Show waiting indicator
        currentActivity?.showLoadingDialog()
    }

    // A missing token is sent as an empty string, so TOKEN is always in the body.
    val token = UserRepository.user.token ?: ""

    // The block yields the unmodified triple; the log lines only read from it.
    val triple = withContext(Dispatchers.IO) {
        // Values here may be null, since both this map and params allow null values.
        val requestData = hashMapOf<String, Any?>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so they override APPID and TOKEN on a key clash.
            params?.let { putAll(it) }
        }
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))
        val deserializer = JsonResponseDeserializer(Any::class.java)
        val response = withContext(Dispatchers.IO) {
            postAwait(request, deserializer)
        }
        // first is the sent request, second the response; all three lines are tagged with the
        // response URL.
        "${response.first.headers}".printIfNotNull("${response.second.url}[Header]")
        "${String(response.first.body.toByteArray())}".printIfNotNull("${response.second.url}[Request]")
        "${String(response.second.data)}".printIfNotNull("${response.second.url}[Response]")
        response
    }

    if (showLoading) {
        // UI Dismiss waiting indicator
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(triple)
}
