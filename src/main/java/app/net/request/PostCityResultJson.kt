/*
 * Builds a JSON body from APPID, the stored token and the caller's params, posts it to url and
 * decodes the reply with CityResultDeserializer. When showLoading is set, the loading dialog is
 * shown before the IO block and dismissed after it. The headers, the request body with the token
 * replaced by *** and the raw response are logged under the response URL, then
 * ApiResponseHandler.unwrapResponse<CityBean> turns the triple into the returned result.
 */
package app.net.request

import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.quadera.shangjia.bean.CityBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Same request as postCityJson, but the response is decoded by CityResultDeserializer.
 */
suspend fun postCityResultJson(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    if (showLoading) {
        app.util.currentActivity?.showLoadingDialog()
    }
    // A null token becomes an empty string, which both sends an empty TOKEN and switches off
    // masking in the log.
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
        val deserializer = app.net.request.CityResultDeserializer()
        // This inner name shadows the outer responseResultDeferred; also leaves the triple
        // unchanged after logging it.
        val responseResultDeferred = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }.also { responseResult ->
                responseResult.first.headers.toString().println("${responseResult.second.url}[Header]")
                // An empty token is left unmasked, since replacing "" would put "***" between
                // every character.
                val requestBody = String(responseResult.first.body.toByteArray())
                // Keep the user token out of the log
                (if (userToken.isEmpty()) requestBody else requestBody.replace(userToken, "***")).println("${responseResult.second.url}[Request]")
                String(responseResult.second.data).println("${responseResult.second.url}[Response]")

            }

        // This inner value is the logged response triple, which becomes the block's result.
        responseResultDeferred
    }

    if (showLoading) {
        app.util.currentActivity?.dismissLoadingDialog()
    }

    // Unwrap the response
    return app.net.request.ApiResponseHandler.unwrapResponse<CityBean>(responseResultDeferred)
}
