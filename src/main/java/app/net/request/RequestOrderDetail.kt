/*
 * Posts APPID, TOKEN and the caller's params to url and returns the reply as an ApiResult of
 * OrderDetailBean. The reply is decoded by OrderDetailDeserializer and passed through
 * ApiResponseHandler.unwrapResponse. The optional loading dialog brackets the IO block, and the
 * token read beforehand goes both into the body and into the masking of the logged request.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.OrderDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A null params sends only APPID and TOKEN.
 */
suspend fun requestOrderDetail(
    showLoading: Boolean,
    params: HashMap<String, Any>?,
    url: String
): ApiResult<OrderDetailBean> {

    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    // A user without a token sends an empty TOKEN.
    val token = UserRepository.instance.getUser().token ?: ""

    // Building, sending and logging all run off the main thread. Only the raw response result
    // leaves this block.
    val triple = withContext(Dispatchers.IO) {

        val bodyParam = HashMap<String, Any>()
        bodyParam["APPID"] = "YOUR_APPID"
        bodyParam["TOKEN"] = token

        // These are copied after APPID and TOKEN, so caller params with the same keys replace
        // them.
        params?.let {
            bodyParam.putAll(it)
        }

        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(bodyParam))
        val deserializer = OrderDetailDeserializer()
        val responseResult = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        // The request half is what Fuel actually sent, and response.url tags all three log lines.
        val (sentRequest, response) = responseResult

        sentRequest.headers.toString().println(response.url.toString() + "[Header]")

        sentRequest.body.toByteArray().let {
            // Keep the session token out of the log
            val requestBody = String(it)
            // The empty check matters because replacing an empty string would put "***" between
            // every character.
            (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println(response.url.toString() + "[Request]")
        }

        response.data.let {
            String(it).println(response.url.toString() + "[Response]")
        }

        responseResult
    }

    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    // The whole triple goes on, so a failed request also reaches unwrapResponse.
    return ApiResponseHandler.unwrapResponse(triple)
}
