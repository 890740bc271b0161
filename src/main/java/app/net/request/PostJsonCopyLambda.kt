package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same request as postJson, but the response is decoded by ApiResultDeserializer.
 */
suspend fun postJsonCopy(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) {
        app.util.UiUtils.getCurrentActivity()?.showLoadingDialog()
    }
    val userToken = app.data.repo.UserRepository.instance.getUser().token ?: ""
    val responseResultDeferred = withContext(Dispatchers.IO) {
        val postData = HashMap<String, String>()
        postData["APPID"] = "YOUR_APP_ID"
        postData["TOKEN"] = userToken
        // Caller params are merged last, so they can overwrite APPID and TOKEN.
        if (params !=null) {
            postData.putAll(params)
        }

        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(postData))
        val deserializer = app.net.request.ApiResultDeserializer()
        val responseResultDeferred = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }.also { responseResult ->
                app.client.base.util.logMessage(responseResult.first.headers.toString(), "${responseResult.second.url}[Header]" )
                // An empty token is left unmasked, since replacing "" would put "***" between
                // every character.
                val requestBody = String(responseResult.first.body.toByteArray())
                // Keep the user token out of the log
                app.client.base.util.logMessage(
                    if (userToken.isEmpty()) requestBody else requestBody.replace(userToken, "***"),
                    "${responseResult.second.url}[Request]"
                )
                app.client.base.util.logMessage(String(responseResult.second.data), "${responseResult.second.url}[Response]" )

            }

        // This inner value is the logged response triple, which becomes the block's result.
        responseResultDeferred
    }

    if (showLoading) {
        app.util.UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    }

    // Unwrap the response
    return app.net.request.ApiResponseHandler.unwrapResponse<CityBean>(responseResultDeferred)
}
