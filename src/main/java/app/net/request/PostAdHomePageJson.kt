/*
 * A top-level suspend function that posts a JSON body to url and returns the reply as
 * ApiResult<AdHomePageBean>. The body holds a fixed APPID, the stored token and the caller's
 * string params. On the IO dispatcher the request is sent through awaitTriple with
 * AdHomePageDeserializer, and its headers, body and reply are logged. Once the dialog is closed,
 * ApiResponseHandler unwraps the triple.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.quadera.shangjia.bean.AdHomePageBean

/**
 * @Description Fuel网络库postJsonRequest封装
 */
suspend fun postAdHomePageJson(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<AdHomePageBean> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    // With no stored user or token, TOKEN is still sent, as an empty value.
    val token = UserRepository.getUser().token ?: ""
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
            .jsonBody(GsonProvider.gson.toJson(requestBody))
        val deserializer = AdHomePageDeserializer()
        // Nested in a block that already runs on the IO dispatcher, so this withContext does not
        // move the call. awaitTriple suspends until the reply is parsed, and Fuel failures stay
        // inside the triple's result.
        withContext(Dispatchers.IO) {
            awaitTriple(request, deserializer)
        }.also {
            // it.first is the request and it.second the response, so these log the outgoing
            // headers and body, then the reply.
            it.first.headers.toString().printIfNotNull("${it.second.url}[Header]")
            String(it.first.body.toByteArray()).printIfNotNull("${it.second.url}[Request]")
            String(it.second.data).printIfNotNull("${it.second.url}[Response]")
        }
    }
    // Dismissed only when this call showed the dialog.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    // Unwrapping runs on the caller's context, after the dialog is handled.
    return ApiResponseHandler.unwrapResponse(result)
}
