package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logDebug
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Default APPID and TOKEN go in first, so a caller key with the same name replaces them. The
 * dialog is shown and dismissed only when showLoding is true.
 */
suspend fun <T : Any> postRequest(
    showLoding:Boolean,
    param: HashMap<String, String>?,
    url: String
) : ApiResult<T> {
    if(showLoding) {
        UiUtils.currentActivity?.showLoadingDialog()
    }
    // A missing token is still sent, as an empty TOKEN value.
    val token = UserRepository.user.token?:""
    val response = withContext(Dispatchers.IO) {
        val tempParams = hashMapOf<String, String>()
        tempParams["APPID"] = "100022"
        tempParams["TOKEN"] = token

        param?.let { tempParams.putAll(it) }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(tempParams))
        val deserializer = OrderAgainResponseDeserializer()
        val result = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }
        logDebug(result.first.headers.toString(), "${result.second.url}[Header]")
        val requestBody = String(result.first.body.toByteArray(), Charsets.UTF_8)
        // the token is masked so that it does not end up in the log
        logDebug(if (token.isEmpty()) requestBody else requestBody.replace(token, "***"), "${result.second.url}[Request]")
        logDebug(String(result.second.data, Charsets.UTF_8), "${result.second.url}[Response]")
        result
    }

    if(showLoding) {
        UiUtils.currentActivity?.dismissLoadingDialog()
    }
    // The dialog is dismissed before the result is unwrapped.
    return ResultMapper.unwrapResponse(response)
}
