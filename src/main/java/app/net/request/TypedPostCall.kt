/*
 * Performs a POST whose reply data is parsed into a class fixed at construction: dataClass goes to
 * JsonResponseDeserializer, so the type travels as a runtime value rather than a reified generic.
 * Each invoke reads the token, merges APPID, TOKEN and extra into a JSON body, sends it on
 * Dispatchers.IO and logs the exchange. It returns what ApiResponseHandler.unwrapResponse makes of
 * the triple.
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

class TypedPostCall<T>(
    private val showLoading: Boolean,
    private val extra: HashMap<String, Any>?,
    private val url: String,
    private val dataClass: Class<T>
) {
    suspend operator fun invoke(): ApiResult<T> {
        if (showLoading) currentActivity?.showLoadingDialog()

        // orEmpty turns a missing token into an empty string, which is still sent as TOKEN.
        val token = UserRepository.user.token.orEmpty()

        val triple = withContext(Dispatchers.IO) {
            // Values are typed Any, so extra may carry numbers or nested objects that
            // GsonProvider.gson writes into the JSON.
            val params = hashMapOf<String, Any>(
                "APPID" to "100022",
                "TOKEN" to token,
            )
            // Entries from extra are added after the defaults, so an "APPID" or "TOKEN" key in
            // extra replaces the default value.
            extra?.let(params::putAll)

            val request = Fuel
                .post(url)
                .jsonBody(GsonProvider.gson.toJson(params))
            val deserializer = JsonResponseDeserializer(dataClass)

            val responseTriple = withContext(Dispatchers.IO) {
                request.awaitResponseResult(deserializer)
            }
            val (sentRequest, response, _) = responseTriple

            // Each log entry is tagged with the response URL. Bodies are decoded as UTF-8, so the
            // logs show the JSON text that was sent and received.
            sentRequest.headers.toString().println("${response.url}[Header]")
            String(sentRequest.body.toByteArray(), Charsets.UTF_8).println("${response.url}[Request]")
            String(response.data, Charsets.UTF_8).println("${response.url}[Response]")

            responseTriple
        }

        // The dialog is dismissed only after the response has been received and logged.
        if (showLoading) currentActivity?.dismissLoadingDialog()

        return ApiResponseHandler.unwrapResponse(triple)
    }
}
