/*
 * Posts a JSON object of app id, session token and caller params, whose values may be null, and
 * returns the reply parsed by GenericResponseDeserializer as ApiResult<Any>. Building the map, the
 * call and the logging run on Dispatchers.IO. The token read and the dialog calls stay on the
 * caller's context.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.println
import app.util.currentActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The loading dialog is shown before the request and dismissed only after the response is logged.
 */
suspend fun postGenericResponseRequest(
    loading: Boolean,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<Any> {
    if (loading) {
        currentActivity?.showLoadingDialog()
    }
    // With no stored token, the TOKEN field is sent as an empty string.
    val token = UserRepository.instance.user.token ?: ""
    val triple = withContext(Dispatchers.IO) {
        // Values are typed Any? so caller params carrying nulls can be merged; how those nulls
        // appear in the JSON depends on how GsonProvider's Gson is configured.
        val map = HashMap<String, Any?>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so a caller key named APPID or TOKEN replaces the fixed
            // value.
            if (params != null) {
                putAll(params)
            }
        }

        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))
        val deserializer = GenericResponseDeserializer()
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        result.first.headers.toString().println("${result.second.url}[Header]")
        // The request body is read back from the sent request and logged as it is, decoded with
        // the platform default charset.
        String(result.first.body.toByteArray()).println("${result.second.url}[Request]")
        String(result.second.data).println("${result.second.url}[Response]")
        result
    }
    if (loading) {
        currentActivity?.dismissLoadingDialog()
    }
    // The triple is handed over whole, with request and response alongside the parse result.
    return ApiResponseHandler.unwrapResponse(triple)
}
