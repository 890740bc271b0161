/*
 * Posts APPID, TOKEN and caller params as JSON and returns the reply as ApiResult<SellerType>.
 * Params are typed HashMap<String, Any>, so values need not be strings; Gson writes each value
 * according to its own type. The request runs on Dispatchers.IO with logging of headers, the
 * token-masked request body and the raw response. The Fuel triple then goes to
 * ApiResponseHandler.unwrapResponse. The loading dialog is shown and closed around the whole
 * exchange.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.SellerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This is the same request flow as postUserCenterRequest, but it decodes with
 * SellerResponseDeserializer, so code 300 stores a refreshed token and 302 prompts a login.
 */
suspend fun postSellerTypeRequest(showLoading: Boolean, params: HashMap<String, Any>?, url: String): ApiResult<SellerType> {
    if (showLoading) currentActivity?.showLoadingDialog()
    // The token is read once on the caller's context and reused for both the body and the masking
    // below.
    val token = UserRepository.instance.getUser().token ?: ""
    var httpJobResult = withContext(Dispatchers.IO) {
        // The body map accepts Any values, which lets numbers or nested objects be sent as JSON
        // values and not only as strings.
        val catParams = HashMap<String, Any>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Params added here override APPID and TOKEN when they use the same keys.
            params?.let { putAll(it) }
        }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(catParams))
        val deserializer = SellerResponseDeserializer()
        // The triple holds the sent request, the response and the result that
        // SellerResponseDeserializer produced.
        val result = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
        result.first.headers.toString().printIfNotNull(result.second.url.toString() + "[Header]")
        // the request body carries the user's token, so it is masked before logging
        val requestBody = String(result.first.body.toByteArray())
        // Masking is skipped for an empty token, because replace("") would put "***" between every
        // character.
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).printIfNotNull(result.second.url.toString() + "[Request]")
        // The response body is logged unmasked, exactly as it was received.
        String(result.second.data).printIfNotNull(result.second.url.toString() + "[Response]")
        result
    }
    if (showLoading) currentActivity?.dismissLoadingDialog()
    // The SellerType payload reaches the caller only through what unwrapResponse builds.
    return ApiResponseHandler.unwrapResponse(httpJobResult)
}
