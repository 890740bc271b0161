/*
 * Sends a JSON POST of APPID, the stored token and any extra caller values. It parses the reply
 * with ApiResultDeserializer on IO and logs what was sent and received. The optional loading
 * dialog is shown before the network work and hidden after it, both on the caller's context. The
 * Fuel triple then goes to ApiResponseHandler.unwrapResponse, whose nullable result is returned as
 * is.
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

class ApiResultPostCall(
    private val useLoading: Boolean,
    private val extraParams: HashMap<String, Any>?,
    private val url: String
) {
    suspend operator fun invoke(): ApiResult<Any>? {
        if (useLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A missing token is sent as an empty string, so the TOKEN key is always present.
        val uToken = UserRepository.getUser().token ?: ""
        val response = withContext(Dispatchers.IO) {
            // Defaults go in first, so any key in extraParams with the same name, APPID and TOKEN
            // included, replaces them.
            val fuelParams = hashMapOf<String, Any>(
                "APPID" to "100022",
                "TOKEN" to uToken
            )
            // Example: extraParams {"TOKEN":"","id":5} sends an empty TOKEN even for a logged-in
            // user, and sends id as a number, since values are Any.
            if (extraParams != null) {
                fuelParams.putAll(extraParams)
            }
            val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(fuelParams))
            val firstResult = withContext(Dispatchers.IO) {
                request.awaitResponseResult(ApiResultDeserializer())
            }
            // first is the Request and second the Response, so these headers and the body logged
            // next are the outgoing ones.
            firstResult.first.headers.toString().println("${firstResult.second.url}[Header]")
            firstResult.first.body.toByteArray().toString(charset = Charsets.UTF_8).println("${firstResult.second.url}[Request]")
            // second.data is the raw reply, logged before unwrapResponse sees the parsed result.
            firstResult.second.data.toString(charset = Charsets.UTF_8).println("${firstResult.second.url}[Response]")
            firstResult
        }
        // Reached only after the IO block has returned its triple.
        if (useLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(response)
    }
}
