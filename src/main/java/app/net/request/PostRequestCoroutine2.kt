package app.net.request

import app.data.repo.UserRepository
import app.util.LogUtils
import app.util.UiUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import i.b.b1
import kotlinx.coroutines.withContext

/**
 * The loading dialog is shown before the request and dismissed only after the response is logged.
 */
suspend fun postRequest(
    loading: Boolean,
    params: HashMap<String, Any?>?,
    url: String
): ApiResult<Any> {
    if (loading) {
        UiUtils.getCurrentActivity()?.showLoadingDialog()
    }
    // With no stored token, the TOKEN field is sent as an empty string.
    val token = UserRepository.instance.user.token ?: ""
    val triple = withContext(b1.b()) {
        val map = HashMap<String, Any?>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so a caller key named APPID or TOKEN replaces the fixed
            // value.
            if (params != null) {
                putAll(params)
            }
        }

        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))
        val deserializer = GenericResponseDeserializer()
        val result = withContext(b1.b()) {
            request.awaitResponseResult(deserializer)
        }
        LogUtils.log(result.first.headers.toString(), "${result.second.url}[Header]")
        LogUtils.log(String(result.first.body.toByteArray()), "${result.second.url}[Request]")
        LogUtils.log(String(result.second.data), "${result.second.url}[Response]")
        result
    }
    if (loading) {
        UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    }
    return ApiResponseHandler.unwrapResponse(triple)
}
