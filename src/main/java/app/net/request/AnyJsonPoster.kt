/*
 * Posts the caller's string map, plus APPID and the current token, as JSON. The reply is awaited
 * on IO, and the header, the masked request body and the raw reply are logged with the reply URL
 * as tag. The value returned is whatever ApiResponseHandler.unwrapResponse makes of the Fuel
 * triple, declared nullable here. invoke keeps no state between calls, so one instance can serve
 * many.
 */
package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets
import com.github.kittinunf.fuel.core.awaitResponseResult

class AnyJsonPoster {

    suspend operator fun invoke(
        showLoading: Boolean,
        data: HashMap<String, String>?,
        url: String,
    ): ApiResult<Any>? {
        // The dialog is shown before the switch to the IO dispatcher, on the caller's context, and
        // only when there is a current activity.
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A null token is sent as an empty TOKEN, and an empty token skips the masking below,
        // because replacing an empty string would insert the mask between every character.
        val token = UserRepository.getUser().token ?: ""
        val triple = withContext(Dispatchers.IO) {
            val requestData = HashMap<String, String>().apply {
                this["APPID"] = "YOUR_APP_ID"
                this["TOKEN"] = token
                // Caller data goes in last, so a caller key named APPID or TOKEN overrides the
                // default value.
                data?.let { putAll(it) }
            }
            val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(requestData))
            val response = request.awaitResponseResult(JsonResponseDeserializer(Any::class.java))
            response.first.headers.toString().println(response.second.url.toString() + "[" + "Header" + "]")
            // Example: with token "abc", a body {"TOKEN":"abc","q":"abcd"} is logged as
            // {"TOKEN":"******","q":"******d"}, because every occurrence of the token is masked.
            val requestBody = response.first.body.toByteArray().toString(Charsets.UTF_8)
            // The session token is masked before the request body is logged
            (if (token.isEmpty()) requestBody else requestBody.replace(token, "******")).println(response.second.url.toString() + "[" + "Request" + "]")
            response.second.data.toString(Charsets.UTF_8).println(response.second.url.toString() + "[" + "Response" + "]")
            response
        }
        // Hidden after the IO block returns, back on the caller's context.
        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(triple)
    }

}
