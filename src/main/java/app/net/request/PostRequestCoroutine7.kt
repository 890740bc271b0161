package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postRequest(
    showLoading: Boolean = false,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) UiUtils.currentActivity?.showLoadingDialog()
    // 添加额外值
    var token = UserRepository.instance.user.token ?: ""
    val three = withContext(Dispatchers.IO) {
        val map = HashMap<String, String>().apply {
            this["APPID"] = "100022"
            this["TOKEN"] = token
            // Caller params are added last, so a caller key named APPID or TOKEN replaces the
            // defaults above.
            params?.let { this.putAll(it) }
        }
        val request = Fuel.post(url).jsonBody(GsonHolder.gson.toJson(map))
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(ApiClient.CalculateResultDeserializer())
        }

        // Headers, request body and response body are each logged under the response URL.
        logIfNotNull(result.first.headers.toString(), "${result.second.url}[Header]")
        logIfNotNull(String(result.first.body.toByteArray(), Charsets.UTF_8), "${result.second.url}[Request]")
        logIfNotNull(String(result.second.data, Charsets.UTF_8), "${result.second.url}[Response]")
        result
    }

    if (showLoading) UiUtils.currentActivity?.dismissLoadingDialog()
    // The caller gets the result of ResultMapper.unwrapResponse, not the raw triple.
    return ResultMapper.unwrapResponse(three)
}
