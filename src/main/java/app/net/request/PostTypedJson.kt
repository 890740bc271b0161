/*
 * Posts params with APPID and TOKEN as JSON and returns the reply parsed into ApiResult<T> by
 * JsonResponseDeserializer. Inside Dispatchers.IO only the map is built and the request is sent.
 * The triple is destructured and logged after withContext returns, so logging runs on the caller's
 * dispatcher. The function is inline with reified T, which passes the caller's class to the
 * deserializer.
 */
package app.net.request

import app.util.currentActivity
import app.util.println
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posts params with APPID and TOKEN as JSON, logs the exchange and maps it to ApiResult<T>.
 */
suspend inline fun <reified T : Any> postTypedJson(
    loading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<T> {
    if (loading) {
        // The local copy reads the currentActivity property once and uses that value for the call.
        val currentActivity = currentActivity
        currentActivity?.showLoadingDialog()
    }

    // The token is captured before the IO switch, so masking below uses exactly the value that was
    // sent.
    val token = UserRepository.user.token ?: ""
    val triple = withContext(Dispatchers.IO) {

        val requestData = HashMap<String, String>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so a caller key named APPID or TOKEN overrides these
            // defaults.
            params?.let { putAll(it) }
        }
        // The triple from awaitResponseResult is the block's last expression and becomes triple.
        Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))
            .awaitResponseResult(JsonResponseDeserializer(T::class.java))
    }
    // Only request and response are destructured; the parsed result remains in triple for
    // unwrapResponse.
    val (request, response) = triple

    request.headers.toString().println("${response.url}[Header]")
    // An empty token is left unmasked, since replacing an empty string would insert the mask
    // between every character.
    val requestBody = request.body.toByteArray().toString(Charsets.UTF_8)
    // The session token is masked before the body is written to the log
    (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${response.url}[Request]")
    // The raw response is logged as UTF-8 text.
    response.data.toString(Charsets.UTF_8).println("${response.url}[Response]")

    if (loading) {
        val currentActivity = currentActivity
        currentActivity?.dismissLoadingDialog()
    }

    // unwrapResponse receives the whole triple, including the parsed result.
    return ApiResponseHandler.unwrapResponse(triple)
}
