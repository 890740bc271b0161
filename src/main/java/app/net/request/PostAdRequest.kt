/*
 * Posts a JSON body holding a fixed APPID, the stored token and the caller's params to url, then
 * unwraps the reply from AdResponseDeserializer through ApiResponseHandler. Before logging,
 * maskSecrets rewrites any quoted TOKEN or jwt_update string value in both the sent body and the
 * reply, so those values appear as *** in the log. The loading dialog is optional and off by
 * default.
 */
package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Hides token values before request and response bodies go to the log
private val secretFieldPattern = Regex("\"(TOKEN|jwt_update)\"\\s*:\\s*\"[^\"]*\"")

/**
 * Each string value of TOKEN or jwt_update becomes ***, so {"TOKEN":"abc"} is logged as
 * {"TOKEN":"***"}; other fields stay as they are.
 */
private fun maskSecrets(body: String): String =
    secretFieldPattern.replace(body) { "\"${it.groupValues[1]}\":\"***\"" }

/**
 * showLoading defaults to false, so a call that leaves it out shows no dialog.
 */
suspend fun postAdRequest(
    showLoading: Boolean = false,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<*> {
    if (showLoading) currentActivity?.showLoadingDialog()
    // The token is read before switching to the IO dispatcher. A user without a token still sends
    // the request, with an empty TOKEN.
    val token = UserRepository.getUser().token ?: ""
    val triple = withContext(Dispatchers.IO) {
        val p = HashMap<String, Any?>()
        p["APPID"] = "100022"
        p["TOKEN"] = token
        // Caller params go in last, so a caller key named APPID or TOKEN replaces the default.
        if (params != null) p.putAll(params)
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(p))
        val deserializer = AdResponseDeserializer()
        val result = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
        result.first.headers.toString().println("${result.second.url}[Header]")
        // The mask matches only a quoted key followed by a quoted string value. For example,
        // "TOKEN" : "abc" is logged as "TOKEN":"***", without the whitespace around the colon.
        maskSecrets(String(result.first.body.toByteArray())).println("${result.second.url}[Request]")
        maskSecrets(String(result.second.data)).println("${result.second.url}[Response]")
        result
    }
    // Dismisses on whichever activity is current once the response arrives.
    if (showLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(triple)
}
