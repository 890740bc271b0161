/*
 * Builds the body map on IO and awaits Fuel with JsonResponseDeserializer. It logs the header,
 * request body and raw reply under the reply URL, then unwraps the triple outside IO once the
 * loading dialog is hidden. Each send reads the current token afresh, so a token refreshed by an
 * earlier reply is the one sent.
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

/**
 * Sends a JSON POST to url, with the stored login token and optional loading dialog, and returns
 * the unwrapped result.
 */
class AnyJsonPostRequest(
    private val showLoading: Boolean,
    private val params: HashMap<String, String>?,
    private val url: String
) {

    /**
     * Declared as ApiResult<*>, so callers get no compile-time type for data.
     */
    suspend fun send(): ApiResult<*> {
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A user with no token still sends a TOKEN key, with an empty value.
        val token = UserRepository.getUser().token ?: ""
        val result = withContext(Dispatchers.IO) {
            var parameters = hashMapOf<String, String>()
            parameters["APPID"] = "APP_ID_PLACEHOLDER"
            parameters.put("TOKEN", token)
            // Caller params go in last, so a caller key named APPID or TOKEN replaces the default.
            if (params != null) {
                // Example: params {"APPID":"7"} sends APPID 7 together with the stored TOKEN.
                parameters.putAll(params)
            }
            val request = Fuel
                .post(url)
                .jsonBody(GsonProvider.gson.toJson(parameters))
            withContext(Dispatchers.IO) {
                request.awaitResponseResult(JsonResponseDeserializer(Any::class.java))
            }
                .also {
                    // Each log line is tagged with the response URL.
                    it.first.headers.toString().printIfNotNull("${it.second.url}[Header]")
                    String(it.first.body.toByteArray()).printIfNotNull("${it.second.url}[Request]")
                    String(it.second.data).printIfNotNull("${it.second.url}[Response]")
                }
        }

        // Dismissed before unwrapResponse runs, on the context the call started on.
        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(result)

    }
}
