/*
 * Posts APPID, the stored token and the caller's map as JSON to url, decodes with
 * ApiResponseDeserializer and returns ApiResponseHandler.unwrapResponse of the triple. Unlike the
 * variants that log inside the IO block, the header, request and response logging runs on the
 * caller's dispatcher after the IO call returns, and the request body is logged with the token
 * replaced by ***. The loading dialog is shown and dismissed only when needDialog is true.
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

suspend fun postApiResponseRequest(
    needDialog: Boolean, map: HashMap<String, String>?, url: String
): ApiResult<Any>  {
    if (needDialog) currentActivity?.showLoadingDialog()
    // A null token is sent as an empty string, and request-log masking is skipped in that case.
    val usertoken = UserRepository.instance.getUser().token ?: ""
    // Only the network call runs on IO; the dialog calls stay on the caller's dispatcher.
    val pair = withContext(Dispatchers.IO) {
        Fuel.post(url)
            .jsonBody(
                GsonProvider.gson.toJson(HashMap<String, String>().apply {
                    put("APPID", "YOUR_APP_ID")
                    put("TOKEN", usertoken)
                    // Caller entries are added last, so a "APPID" or "TOKEN" key in map overrides
                    // the defaults.
                    map?.let { putAll(it) }
                }))
            .awaitResponseResult(ApiResponseDeserializer ())
    }
    "${pair.first.headers}".println("${pair.second.url}[Header]")
    // 日志中隐藏 token
    "${pair.first.body.toByteArray().toString(charset("UTF-8")).let { if (usertoken.isEmpty()) it else it.replace(usertoken, "***") }}".println("${pair.second.url}[Request]")
    "${pair.second.data.toString(charset("UTF-8"))}".println("${pair.second.url}[Response]")
    // The dialog closes only after all three log lines are written.
    if (needDialog) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(pair)
}
