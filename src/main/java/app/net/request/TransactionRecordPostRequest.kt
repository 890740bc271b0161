/*
 * Holds the loading flag, extra string params and url for one POST and performs it on each send().
 * The current token and APPID are merged with the extras into a JSON body. The reply is decoded by
 * TransactionRecordDeserializer on Dispatchers.IO, and the Fuel triple goes to
 * ApiResponseHandler.unwrapResponse. Request and reply are logged before the optional loading
 * dialog is hidden.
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
import kotlin.text.Charsets

/**
 * The constructor values are private vals, so one instance can be sent again and again with the
 * same settings.
 */
class TransactionRecordPostRequest(private val showLoading: Boolean,
                                   private val extraParams: HashMap<String, String>?,
                                   private val url: String) {

    suspend fun send(): ApiResult<*> {
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }

        // If the user has no token, TOKEN is still sent, with an empty value.
        val token = UserRepository.instance.getUser().token ?: ""
        val triple = withContext(Dispatchers.IO) {
            val paramsMap = HashMap<String, String>().apply {
                put("APPID", "YOUR_APP_ID")
                put("TOKEN", token)
                // Added last, so an extra APPID or TOKEN key wins over the defaults.
                extraParams?.let { putAll(it) }
            }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(paramsMap))
            // This deserializer handles codes 300 and 302 before ApiResponseHandler unwraps the
            // result.
            val deserializer = TransactionRecordDeserializer()
            val responseTriple = withContext(Dispatchers.IO) {
                request.awaitResponseResult(deserializer)
            }
            // The Result part is skipped here but still returned inside responseTriple.
            val (sentRequest, response, _) = responseTriple
            // All three logs are keyed by the response URL, so one call's lines group together.
            sentRequest.headers.toString().println("${response.url}[Header]")
            // Both bodies are decoded as UTF-8 for the log.
            String(sentRequest.body.toByteArray(), Charsets.UTF_8).println("${response.url}[Request]")
            String(response.data, Charsets.UTF_8).println("${response.url}[Response]")
            responseTriple
        }

        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }

        return ApiResponseHandler.unwrapResponse(triple)
    }
}
