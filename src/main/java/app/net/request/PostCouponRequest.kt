/*
 * Posts a JSON body of an app id, the stored session token and any caller params, parses the reply
 * with CouponDeserializer, and returns it unwrapped as ApiResult<CouponBean>. The token is read on
 * the caller's context. Building the body, the HTTP call and logging of headers, the masked
 * request body and the response all run on Dispatchers.IO. When asked, the loading dialog is shown
 * before that block and dismissed after it returns.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.CouponBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.postCouponRequest(showLoading: Boolean, params: HashMap<String, Any>?, url: String): ApiResult<CouponBean> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    // Read once, so the value sent and the value masked in the log are the same.
    val token = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val map = hashMapOf<String, Any>()
        map["APPID"] = "100022"
        map["TOKEN"] = token
        if (params != null) {
            // Caller params are merged last, so a caller key named APPID or TOKEN replaces the
            // default.
            map.putAll(params)
        }
        val json = GsonProvider.gson.toJson(map)
        val request = Fuel.post(url).jsonBody(json)
        val deserializer = CouponDeserializer()
        val triple = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        triple.first.headers.toString().println("${triple.second.url}[Header]")
        // The sent body is read back from the request so the log shows exactly what went out.
        val requestBody = String(triple.first.body.toByteArray(), Charsets.UTF_8)
        // the token is masked so it does not end up in the log
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${triple.second.url}[Request]")
        // Response bytes are decoded as UTF-8 before logging, the same charset used to read back
        // the request body.
        String(triple.second.data, Charsets.UTF_8).println("${triple.second.url}[Response]")
        // The whole request, response and result triple leaves the IO block, so unwrapResponse
        // receives all three.
        triple
    }
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    return ApiResponseHandler.unwrapResponse(result)
}
