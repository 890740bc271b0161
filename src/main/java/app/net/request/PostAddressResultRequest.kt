/*
 * Posts a JSON body of APPID, the stored user token and the caller's params to url, decodes the
 * reply with AddressResultDeserializer, and returns it through ApiResponseHandler.unwrapResponse
 * as ApiResult<AddressResultBean>. The optional loading dialog is shown on the calling dispatcher
 * before the switch to IO and dismissed after it returns. Inside the IO block the request headers,
 * the sent body with the token masked and the raw response body are logged, each tagged with the
 * response URL.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.AddressResultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 携带token的post请求方式，使用协程方式
 */
suspend fun postAddressResultRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<AddressResultBean> {
    if (showLoading)
        currentActivity?.showLoadingDialog()
    // The token is read before switching to IO; the same value is sent and later masked in the
    // request log.
    val token = UserRepository.instance.getUser().token
    // The block's value is the request, response and result triple from awaitResponseOnIo; also
    // keeps it intact so it can be unwrapped after the dialog closes.
    val response = withContext(Dispatchers.IO) {
        val hashMap = HashMap<String, String>()
        hashMap["APPID"] = "100022"
        hashMap["TOKEN"] = token ?: ""
        // Caller params overwrite APPID or TOKEN if they use those keys.
        params?.run {
            hashMap.putAll(this)
        }
        val httpRequest = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(hashMap))
        // AddressResultDeserializer parses the body as AddressResultBean and may update the stored
        // token or start a re-login.
        awaitResponseOnIo(httpRequest, AddressResultDeserializer()).also {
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
