/*
 * Makes one POST of a JSON body that combines APPID, the current token and the caller's values. It
 * awaits ApiResultDeserializer's parse on IO and logs the outgoing headers, the outgoing body and
 * the raw reply. It returns what ApiResponseHandler.unwrapResponse makes of the triple. Each
 * invocation reads the token again, so a token refreshed by an earlier reply goes out on the next
 * call.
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

class ApiResultPostCallCopy(
    private val useLoading: Boolean,
    private val extraParams: HashMap<String, Any>?,
    private val url: String
) {
    suspend operator fun invoke(): ApiResult<Any>? {
        if (useLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A null token becomes an empty string, so TOKEN is never left out of the body.
        val token = UserRepository.getUser().token ?: ""
        val response = withContext(Dispatchers.IO) {
            // Defaults are added before extraParams, so a caller key such as APPID or TOKEN
            // replaces the default value.
            val fuelParams = hashMapOf<String, Any>(
                "APPID" to "100022",
                "TOKEN" to token
            )
            // Example: extraParams {"APPID":"1","page":2} sends APPID 1, the stored TOKEN and page
            // 2.
            if (extraParams != null) {
                fuelParams.putAll(extraParams)
            }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(fuelParams))
            val firstResult = withContext(Dispatchers.IO) {
                request.awaitResponseResult(ApiResultDeserializer())
            }
            // first is the Request and second the Response, so these headers and the body logged
            // next are the ones sent.
            firstResult.first.headers.toString().println("${firstResult.second.url}[Header]")
            firstResult.first.body.toByteArray().toString(charset = Charsets.UTF_8).println("${firstResult.second.url}[Request]")
            // All three log lines use the reply URL as tag, so the header, request and response
            // lines of one call share it.
            firstResult.second.data.toString(charset = Charsets.UTF_8).println("${firstResult.second.url}[Response]")
            firstResult
        }
        // Reached only after the IO block has returned, so the dialog covers both the whole wait
        // and the logging.
        if (useLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(response)
    }
}
