/*
 * Holds the settings for one POST and sends it on each send(). The current token and APPID are
 * joined with the extra string params, posted as JSON, decoded by ResourcesConfigDeserializer and
 * handed to ApiResponseHandler.unwrapResponse. Nothing is kept between calls, so each send reads
 * the token afresh. The loading dialog, when asked for, is shown before the IO block and hidden
 * after it.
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
 * Posts one JSON request to url and decodes the reply with ResourcesConfigDeserializer.
 */
class ResourcesConfigPostRequest(private val showLoading: Boolean,
                                 private val extraParams: HashMap<String, String>?,
                                 private val url: String) {

    /**
     * The star-projected result means callers read data without a known type argument.
     */
    suspend fun send(): ApiResult<*> {
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }

        // A user with no token still sends the TOKEN key, with an empty value.
        val token = UserRepository.instance.getUser().token ?: ""
        val triple = withContext(Dispatchers.IO) {
            val paramsMap = HashMap<String, String>().apply {
                put("APPID", "YOUR_APP_ID")
                put("TOKEN", token)
                // These go in after APPID and TOKEN, so an extra entry with either key replaces
                // the default.
                extraParams?.let { putAll(it) }
            }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(paramsMap))
            val deserializer = ResourcesConfigDeserializer()
            val responseTriple = withContext(Dispatchers.IO) {
                request.awaitResponseResult(deserializer)
            }
            // The Result part is not needed for logging and is skipped here, but it still travels
            // inside responseTriple.
            val (sentRequest, response, _) = responseTriple
            // Headers, request body and raw reply are logged under the response URL.
            sentRequest.headers.toString().println("${response.url}[Header]")
            String(sentRequest.body.toByteArray(), Charsets.UTF_8).println("${response.url}[Request]")
            String(response.data, Charsets.UTF_8).println("${response.url}[Response]")
            responseTriple
        }

        // Runs only after the reply has been read and logged.
        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }

        // A failed request also reaches unwrapResponse, since the whole triple is passed.
        return ApiResponseHandler.unwrapResponse(triple)
    }
}
