/*
 * Sends a login call. The APPID, the stored token and caller params are serialized by Gson into a
 * JSON body, posted on Dispatchers.IO and parsed by LoginDeserializer. Headers and both bodies are
 * logged after the reply arrives, and the triple goes to unwrapResponse, whose value is returned
 * as ApiResult<out Any>.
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

/**
 * Posts params as JSON together with APPID and TOKEN, showing a loading dialog around the call
 * when showDialog is set.
 */
suspend fun postLoginJson(showDialog: Boolean, params: HashMap<String, String>?, url: String): ApiResult<out Any> {
    if (showDialog) {
        currentActivity?.showLoadingDialog()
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
            .jsonBody(GsonProvider.gson.toJson(requestData))
        val responseResult = withContext(Dispatchers.IO) {
            request.awaitResponseResult(LoginDeserializer())
        }
        "${responseResult.first.headers}".println("${responseResult.second.url}[Header]")
        // The request body is read back from the sent request and logged as it went out, using the
        // platform default charset.
        String(responseResult.first.body.toByteArray()).println("${responseResult.second.url}[Request]")
        String(responseResult.second.data).println("${responseResult.second.url}[Response]")
        responseResult
    }

    if (showDialog) {
        currentActivity?.dismissLoadingDialog()
    }
    // Dismissal comes first, so the dialog is already gone when the result reaches the caller.
    return ApiResponseHandler.unwrapResponse(triple)
}
