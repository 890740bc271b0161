package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description Fuel网络库postJsonRequest封装
 */
suspend fun jsonPost(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<Any> {
    if (showLoading) {
        UiUtils.getCurrentActivity()?.showLoadingDialog()
    }
    // With no stored user or token, TOKEN is still sent, as an empty value.
    val token = UserRepository.getInstance().getUser()?.token ?: ""
    val result = withContext(Dispatchers.IO) {
        val requestBody: HashMap<String, String>? =
            hashMapOf<String, String>().apply {
                put("APPID", "100022")
                put("TOKEN", token)
                // Caller params go in last, so they overwrite APPID or TOKEN on a key clash.
                params?.let {
                    putAll(params)
                }
            }
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.getGson().toJson(requestBody))
        val deserializer = AdHomePageDeserializer()
        withContext(Dispatchers.IO) {
            awaitResponseLambda(request, deserializer)
        }.also {
            // it.first is the request and it.second the response, so these log the outgoing
            // headers and body, then the reply.
            logIfNotNull(it.first.headers.toString(), "${it.second.url}[Header]")
            logIfNotNull(String(it.first.body.toByteArray()), "${it.second.url}[Request]")
            logIfNotNull(String(it.second.data), "${it.second.url}[Response]")
        }
    }
    // Dismissed only when this call showed the dialog.
    if (showLoading) {
        UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    }
    // Unwrapping runs on the caller's context, after the dialog is handled.
    return ApiResponseHandler.unwrapResponse(result)
}
