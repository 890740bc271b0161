/*
 * Holds the loading flag, extra string params and url for one POST, and sends it each time the
 * instance is invoked. Every call reads the current token and posts APPID, TOKEN and the extras as
 * JSON. It then decodes the reply with RechargeBeanDeserializer and passes the Fuel triple to
 * ApiResponseHandler.unwrapResponse.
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

class RechargePostCall(
    private val showLoading: Boolean,
    private val extraParams: HashMap<String, String>?,
    private val url: String
    )
{
    suspend operator fun invoke(): Any? {

        if (showLoading) currentActivity?.showLoadingDialog()

        val token = UserRepository.instance.getUser().token ?: ""

        val task = withContext(Dispatchers.IO) {
            val param = hashMapOf("APPID" to "100022",
                    "TOKEN" to token).apply { putAll(extraParams ?: return@apply) }
            val request = Fuel.post(
                url
            )
                .jsonBody(GsonProvider.gson.toJson(param))
            val result = withContext(Dispatchers.IO) {
                request.awaitResponseResult(RechargeBeanDeserializer())
            }

            // Tokens are masked before the exchange is logged
            val (sentRequest, response) = result
            sentRequest.headers.toString().println("${response.url}[Header]")
            // Masking is skipped for an empty token, because replacing an empty string would
            // insert *** at every character.
            (String(sentRequest.body.toByteArray()).let { if (token.isEmpty()) it else it.replace(token, "***") }).println("${response.url}[Request]")
            // jwt_update carries a refreshed token, which the deserializer stores, so its value is
            // hidden here too.
            String(response.data).replace(Regex("\"jwt_update\"\\s*:\\s*\"[^\"]*\""), "\"jwt_update\":\"***\"").println("${response.url}[Response]")
            result
        }

        // Runs only after the IO block returns, so the dialog stays up for the whole exchange.
        if (showLoading) currentActivity?.dismissLoadingDialog()

        // The whole triple goes on, so a failed request also reaches unwrapResponse.
        return ApiResponseHandler.unwrapResponse(task)
    }
}
