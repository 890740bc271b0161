/*
 * Posts the captcha request. A JSON object of APPID, the stored token and caller params is sent on
 * Dispatchers.IO, the reply is parsed by CaptchaResponseDeserializer, and unwrapResponse turns the
 * triple into the returned result. Headers, request body and response body are logged as UTF-8
 * text under the response URL before the dialog is dismissed.
 */
package app.net.request

import app.util.currentActivity
import app.util.println
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.ImgCaptchaBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postImgCaptchaJson(
    showLoading: Boolean,
    params: HashMap<String?, String?>?,
    url: String
): ApiResult<*>? {
    if (showLoading) {
        // No dialog appears when there is no current activity.
        currentActivity?.showLoadingDialog()
    }
    // The user is fetched once and only its token is used; the token is captured on the caller's
    // context before the switch to IO.
    val loginInfo = UserRepository.instance.getUser()
    // With no stored token, an empty TOKEN is still sent.
    val token = loginInfo.token ?: ""
    val result = withContext(Dispatchers.IO){
        // Keys and values in the body map are nullable to match params, so putAll accepts caller
        // entries with null keys or values.
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(hashMapOf<String?, String?>().apply {
                put("APPID", "100022")
                put("TOKEN", token)
                // Caller params are added last, so a caller key named APPID or TOKEN replaces the
                // default value.
                if (params != null) this.putAll(params)
            }))
        val triple = withContext(Dispatchers.IO) {
            request.awaitResponseResult(CaptchaResponseDeserializer())
        }
        triple.first.headers.toString().println("${triple.second.url}[Header]")
        String(triple.first.body.toByteArray(), Charsets.UTF_8).println("${triple.second.url}[Request]")
        String(triple.second.data, Charsets.UTF_8).println("${triple.second.url}[Response]")
        triple
    }
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    // The reply is unwrapped with ImgCaptchaBean as its type.
    return ApiResponseHandler.unwrapResponse<ImgCaptchaBean>(result)
}
