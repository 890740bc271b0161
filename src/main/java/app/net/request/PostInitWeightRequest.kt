/*
 * Posts an init-weight request. APPID, the stored token and caller params become a JSON body, and
 * Fuel sends it on Dispatchers.IO with InitWeightDeserializer. The triple is handed to
 * printIfNotNull for headers and bodies, then passed to unwrapResponse. The function is typed to
 * return Any?, so callers cast the unwrapped value themselves.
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

suspend fun postInitWeightRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String): Any? {

    if (showLoading) currentActivity?.showLoadingDialog()
    // A missing token is sent as an empty TOKEN value.
    val token = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val bodyValue = HashMap<String, String>()
        bodyValue["APPID"] = "100022"
        bodyValue["TOKEN"] = token
        // Added last, so caller params with the key APPID or TOKEN replace the defaults.
        params?.let { bodyValue.putAll(it) }
        // This inner result shadows the outer val being assigned; it is the triple the block
        // returns.
        val result = withContext(Dispatchers.IO) {
            Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(bodyValue))
                .awaitResponseResult(InitWeightDeserializer())
        }
        // first is the request and second is the response.
        result.first.headers.toString().printIfNotNull("${result.second.url}[Header]")
        // Request and response bodies are decoded with the platform default charset before being
        // passed to printIfNotNull.
        String(result.first.body.toByteArray()).printIfNotNull("${result.second.url}[Request]")
        String(result.second.data).printIfNotNull("${result.second.url}[Response]")
        result
    }
    if (showLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(result)
}
