/*
 * Posts APPID, the user's token and the caller's params as a JSON body to url, awaits the reply
 * through awaitResponseOnIo with AnyJsonResponseDeserializer, and returns
 * ApiResponseHandler.unwrapResponse of the triple as ApiResult<Any>. The token is read before the
 * switch to IO and reused both in the body and to mask the logged request. The headers, the masked
 * request body and the raw response are logged inside the IO block, tagged with the response URL.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 携带token的post请求方式，使用协程方式
 */

suspend fun postAnyJsonResponseRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<Any> {
    // The dialog is only shown and dismissed when showLoading is true, and nothing happens if no
    // activity is current.
    if (showLoading)
        currentActivity?.showLoadingDialog()
    // token stays nullable here; isNullOrEmpty below skips masking for both null and empty.
    val token = UserRepository.instance.getUser().token
    val response = withContext(Dispatchers.IO) {
        val hashMap = HashMap<String, String>()
        hashMap["APPID"] = "100022"
        // A null token is sent as an empty string, so TOKEN is always in the body.
        hashMap["TOKEN"] = token ?: ""
        // Caller params are added after APPID and TOKEN, so a caller key with either name replaces
        // the default.
        params?.run {
            hashMap.putAll(this)
        }
        val httpRequest = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(hashMap))
        awaitResponseOnIo(httpRequest, AnyJsonResponseDeserializer()).also {
            it.first.headers.toString().println(it.second.url.toString() + "[Header]")
            val requestBody = it.first.body.toByteArray().toString(charset = Charsets.UTF_8)
            // 日志中隐藏token
            (if (token.isNullOrEmpty()) requestBody else requestBody.replace(token, "***")).println(it.second.url.toString() + "[Request]")
            it.second.data.toString(charset = Charsets.UTF_8).println(it.second.url.toString() + "[Response]")
        }
    }
    if (showLoading)
        currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(response)
}
