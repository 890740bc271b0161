/*
 * Posts APPID, the stored token and the caller's params as JSON to url, decodes the reply with
 * CityBeanDeserializer and returns ApiResponseHandler.unwrapResponse of the triple as
 * ApiResult<CityBean>. The function is internal, so only code in this module can call it. The
 * logged request is re-serialized from a copy of the body map with TOKEN set to ***, rather than
 * read back from the sent bytes.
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
import java.util.HashMap
import com.quadera.shangjia.bean.CityBean

internal suspend fun postCityBeanRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<CityBean> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }
    val token = UserRepository.instance.user.token ?: ""
    // The body is built the same way as in postOrderPriceRequest. Only the deserializer differs.
    val response = withContext(Dispatchers.IO) {
        val body = HashMap<String, String>().apply {
            put("APPID", "YOUR_APP_ID")
            put("TOKEN", token)
            // Caller params override APPID and TOKEN when they use the same key.
            if (params != null) putAll(params)
        }
        val serialized = GsonProvider.gson.toJson(body)
        val request = Fuel.post(url)
            .jsonBody(serialized)
        // CityBeanDeserializer handles codes 300 and 302 before the result is unwrapped.
        val deserializer = CityBeanDeserializer()
        withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
            .also {
                it.first.headers.toString().println("${it.second.url}[Header]")
                // the token is masked so it never reaches the log
                GsonProvider.gson.toJson(HashMap(body).apply { put("TOKEN", "***") }).println("${it.second.url}[Request]")
                String(it.second.data, Charsets.UTF_8).println("${it.second.url}[Response]")
            }
    }
    // This pairs with the show call above and runs after all logging.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }
    return ApiResponseHandler.unwrapResponse(response)
}
