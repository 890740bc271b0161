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
 * Posts params as JSON together with APPID and TOKEN, showing a loading dialog around the call
 * when showDialog is set.
 */
suspend fun postJsonLambda(showDialog: Boolean, params: HashMap<String, String>?, url: String): ApiResult<out Any> {
    if (showDialog) {
        UiUtils.currentActivity?.showLoadingDialog()
    }

    // A null token still sends the TOKEN field.
    val token = UserRepository.instance.user.token ?: ""
    val triple = withContext(Dispatchers.IO) {
        val requestData: HashMap<String, String> = HashMap()
        requestData["APPID"] = "<APP_ID>"
        requestData["TOKEN"] = token
        // Caller params are added after the fixed keys, so same-named params replace APPID or
        // TOKEN.
        if (null != params) {
            requestData.putAll(params)
        }
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.get().toJson(requestData))
        val responseResult = withContext(Dispatchers.IO) {
            request.awaitResponseResult(LoginDeserializer())
        }
        logDebug("${responseResult.first.headers}", "${responseResult.second.url}[Header]")
        logDebug(String(responseResult.first.body.toByteArray()), "${responseResult.second.url}[Request]")
        logDebug(String(responseResult.second.data), "${responseResult.second.url}[Response]")
        responseResult
    }

    if (showDialog) {
        UiUtils.currentActivity?.dismissLoadingDialog()
    }
    return triple.handleResult()
}
