/*
 * Runs the whole exchange under Dispatchers.Main, so the dialog calls, logging and unwrapping
 * happen on the main thread and only the Fuel call moves to IO. It posts APPID, the stored token
 * and the caller's map as JSON, decodes with AnyJsonResponseDeserializer, logs the headers, the
 * request body with the token masked and the raw response, then returns unwrapResponse of the
 * triple.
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

suspend fun postAnyJsonResponseOnMain(
    needDialog: Boolean, map: HashMap<String, String>?, url: String
): ApiResult<Any> = withContext(Dispatchers.Main) {
    if (needDialog) currentActivity?.showLoadingDialog()
    val usertoken = UserRepository.instance.getUser().token ?: ""
    // pair is the request, response and result triple from awaitResponseResult.
    val pair = withContext(Dispatchers.IO) {
        Fuel.post(url)
            .jsonBody(
                GsonProvider.gson.toJson(HashMap<String, String>().apply {
                    put("APPID", "YOUR_APP_ID")
                    put("TOKEN", usertoken)
                    // Caller entries go in last and override "APPID" and "TOKEN".
                    map?.let { putAll(it) }
                }))
            .awaitResponseResult(AnyJsonResponseDeserializer())
    }
    "${pair.first.headers}".println("${pair.second.url}[Header]")
    // 日志中隐藏 token
    "${pair.first.body.toByteArray().toString(charset("UTF-8")).let { if (usertoken.isEmpty()) it else it.replace(usertoken, "***") }}".println("${pair.second.url}[Request]")
    "${pair.second.data.toString(charset("UTF-8"))}".println("${pair.second.url}[Response]")
    if (needDialog) currentActivity?.dismissLoadingDialog()
    ApiResponseHandler.unwrapResponse(pair)
}
