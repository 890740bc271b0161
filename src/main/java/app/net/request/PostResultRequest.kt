/*
 * Posts APPID, TOKEN and the caller's params as JSON, and decodes the reply with
 * ResultDeserializer into an untyped ApiResult. The function is marked deprecated in favour of
 * Retrofit but still works. The optional loading dialog brackets an IO block that sends the
 * request, logs headers and bodies tagged with the URL, and returns Fuel's triple for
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

/**
 * 网络请求
 */
@Deprecated("use Retrofit")
internal suspend fun postResultRequest(showLoading: Boolean        //请求时是否显示加载dialog
                                       , params: HashMap<String, String>?   //请求参数
                                       , url: String                        //请求地址
): ApiResult<*> {

    // The dialog is shown before the IO work and dismissed after it, on the caller's context.
    if (showLoading) currentActivity?.showLoadingDialog()

    // A missing token is sent as an empty TOKEN value, not left out.
    val token = UserRepository.instance.getUser().token ?: ""
    // serverResult is the Triple of request, response and result produced inside this block.
    val serverResult = withContext(Dispatchers.IO) {
        // A fresh map is built for every call, so the caller's params map is only read, never
        // changed.
        val mMap = HashMap<String, String>().apply {
            this["APPID"] = "YOUR_APP_ID"
            this["TOKEN"] = token
            // Caller params go in last, so a key named APPID or TOKEN overrides the defaults
            // above.
            params?.let { this.putAll(it) }
        }
        val request = Fuel.post(url)
                .jsonBody(GsonProvider.gson.toJson(mMap))
        // ResultDeserializer stores a refreshed token on code 300 and starts a login on code 302.
        val deserializable = ResultDeserializer()
        // The named argument deserializable selects the awaitResponseResult overload that decodes
        // the body with the given deserializer.
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(
                    deserializable = deserializable
            )
        }

        result.first.headers.toString().println("${result.second.url}[Header]")
        // This logs the request body as it was sent, decoded as UTF-8 by Kotlin's
        // String(ByteArray).
        String(result.first.body.toByteArray()).println("${result.second.url}[Request]")
        String(result.second.data).println("${result.second.url}[Response]")

        result
    }

    if (showLoading) currentActivity?.dismissLoadingDialog()

    // The returned ApiResult is whatever unwrapResponse makes of the triple.
    return ApiResponseHandler.unwrapResponse(serverResult)
}
