/*
 * An instance is called like a function. It sends one authenticated JSON POST with string-only
 * parameters and returns the unwrapped reply as ApiResult<OrderProgressBean>. The token is read
 * and the optional dialog opened on the caller's context. The body is built, sent and logged on
 * the IO dispatcher. The dialog is then closed, and ApiResponseHandler.unwrapResponse turns the
 * triple into the result. A JsonResponseDeserializer given the bean class parses the reply.
 */
package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.OrderProgressBean
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets
import com.github.kittinunf.fuel.core.awaitResponseResult

class OrderProgressPoster {

    suspend operator fun invoke(
        showLoading: Boolean,
        params: HashMap<String, String>?,
        url: String,
    ): ApiResult<OrderProgressBean>? {
        // The dialog is opened before switching to the IO dispatcher, and only if a current
        // activity exists.
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A null token is sent as an empty TOKEN, and the masking below is skipped for it, since
        // replacing an empty string would put the mask between every character.
        val token = UserRepository.getUser().token ?: ""
        val triple = withContext(Dispatchers.IO) {
            val requestData = HashMap<String, String>().apply {
                this["APPID"] = "YOUR_APP_ID"
                this["TOKEN"] = token
                // Params are added after the defaults, so a param named APPID or TOKEN replaces
                // the default value.
                params?.let { putAll(it) }
            }
            val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(requestData))
            // Suspends until the reply is parsed. Failures come back inside the triple's result
            // and are not thrown here.
            val response = request.awaitResponseResult(JsonResponseDeserializer(OrderProgressBean::class.java))
            response.first.headers.toString().println(response.second.url.toString() + "[" + "Header" + "]")
            // The sent body is decoded as UTF-8, the same charset used for the logged reply below.
            val requestBody = response.first.body.toByteArray().toString(Charsets.UTF_8)
            // The session token is masked before the request body is logged
            (if (token.isEmpty()) requestBody else requestBody.replace(token, "******")).println(response.second.url.toString() + "[" + "Request" + "]")
            response.second.data.toString(Charsets.UTF_8).println(response.second.url.toString() + "[" + "Response" + "]")
            response
        }
        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(triple)
    }

}
