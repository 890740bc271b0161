/*
 * Posts a login request as JSON and logs it with token fields masked. maskTokens rewrites any
 * "TOKEN" or "jwt_update" key with a string value to "***" in both the request and response logs.
 * The body of APPID, the stored token and extras is sent on Dispatchers.IO, parsed by
 * LoginResponseDeserializer and unwrapped into ApiResult<LoginBean>.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.LoginBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Posts APPID, TOKEN and extras as one JSON object; the reply is parsed as a login result.
 */
suspend fun postLoginResponseRequest(showLoading: Boolean, extras: HashMap<String,String>?,url: String): ApiResult<LoginBean> {
    if (showLoading) currentActivity?.showLoadingDialog()
    // Read before switching to IO; a missing token is sent as an empty string.
    var token = UserRepository.user.token ?: ""
    val ret = withContext(Dispatchers.IO){
        val map = HashMap<String,String>().apply {
            put("APPID","YOUR_APP_ID")
            put("TOKEN",token)
            // Put in last, so extras keys named APPID or TOKEN override the defaults.
            if(extras != null) putAll(extras)
        }

        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))
        val deserializer = LoginResponseDeserializer()
        val triple = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
        val (sentRequest, response, _) = triple
        sentRequest.headers.toString().printIfNotNull("${response.url}[Header]")
        // Bodies are masked first so token values stay out of the logs.
        maskTokens(String(sentRequest.body.toByteArray())).printIfNotNull("${response.url}[Request]")
        // maskTokens works on the text with a regex, so it matches only quoted string values:
        // {"jwt_update" : "abc"} becomes {"jwt_update":"***"}, while "TOKEN":null is left
        // unchanged. Because it matches the key, not the token value, an empty token needs no
        // special case.
        maskTokens(String(response.data)).printIfNotNull("${response.url}[Response]")
        triple
    }
    if (showLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(ret)
}

// Hides token values so they do not end up in the logs
private fun maskTokens(text: String): String =
    text.replace(Regex("\"(TOKEN|jwt_update)\"\\s*:\\s*\"[^\"]*\""), "\"\$1\":\"***\"")
