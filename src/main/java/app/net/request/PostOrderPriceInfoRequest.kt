/*
 * Requests order price info. APPID, the stored token and optional caller params go into a JSON
 * body sent on Dispatchers.IO, and OrderPriceInfoDeserializer parses the reply. The exchange is
 * passed to printIfNotNull with the token masked in the request body. The triple is then unwrapped
 * into ApiResult<OrderPriceInfoBean> after the dialog is dismissed.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.OrderPriceInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * params defaults to null, so a caller that omits it must pass path by name after isLoading.
 */
suspend fun postOrderPriceInfoRequest(isLoading: Boolean, params: HashMap<String, String>? = null, path: String): ApiResult<OrderPriceInfoBean> {
    if (isLoading) currentActivity?.showLoadingDialog()
    // Without a stored token an empty one is sent, and the masking below is skipped.
    val token = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val paramsMap: HashMap<String, String> = HashMap<String, String>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so they can replace APPID or TOKEN.
            params?.let { putAll(it) }
        }
        val request = Fuel.post(path)
            .jsonBody(GsonProvider.gson.toJson(paramsMap))
        val triple = withContext(Dispatchers.IO) {
            request.awaitResponseResult(OrderPriceInfoDeserializer())
        }
        // Logging happens before the result is unwrapped, so failed requests are logged too.
        val (sentRequest, response, _) = triple
        sentRequest.headers.toString().printIfNotNull("${response.url}[Header]")
        // the token is masked so it does not end up in the log
        val requestBody = String(sentRequest.body.toByteArray())
            .let { if (token.isNotEmpty()) it.replace(token, "***") else it }
        requestBody.printIfNotNull("${response.url}[Request]")
        // The response body is passed on as received, decoded with the platform default charset.
        String(response.data).printIfNotNull("${response.url}[Response]")
        triple
    }
    if (isLoading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(result)
}
