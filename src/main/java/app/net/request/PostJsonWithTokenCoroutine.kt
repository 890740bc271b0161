package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 *  用于接口返回vesionCode的POST请求，也需要自动登录
 */
suspend fun postJsonWithTokenCoroutine(
        showLoading: Boolean,
        params: HashMap<String, String>?,
        url: String
) = coroutineScope {

    if (showLoading) {
        UiUtils.getCurrentActivity()?.showLoadingDialog()
    }

    val token: String = UserRepository.instance.getUser().token ?: ""

    // The request body, network call and deserialization all run off the caller's thread.
    val result = withContext(Dispatchers.IO) {
        val requestData = hashMapOf<String, String>()
        requestData["APPID"] = "YOUR_APP_ID"
        // An empty string is sent when the user has no token.
        requestData["TOKEN"] = token
        if (params != null) {
            // Caller params override APPID or TOKEN if they reuse those keys.
            requestData.putAll(params)
        }
        val fuel = Fuel.post(url).jsonBody(gson.toJson(requestData))
        // Besides the version payload, this deserializer stores refreshed tokens (code 300) and
        // starts re-login (code 302).
        val deserializer = VersionResponseDeserializer()

        val responseResult = withContext(Dispatchers.IO) {
            fuel.awaitResponseResult(deserializer)
        }

        logIfNotNull(responseResult.first.headers.toString(), "${responseResult.second.url}[Header]")
        logIfNotNull(String(responseResult.first.body.toByteArray()), "${responseResult.second.url}[Request]")
        logIfNotNull(String(responseResult.second.data), "${responseResult.second.url}[Response]")

        responseResult
    }

    // The dialog is hidden only after the response has been logged.
    if (showLoading) {
        UiUtils.getCurrentActivity()?.hideLoadingDialog()
    }

    handleResponseResult(result)
}
