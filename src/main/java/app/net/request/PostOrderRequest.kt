/*
 * Posts an order request as JSON with APPID, TOKEN and the caller's params, and returns an untyped
 * ApiResult. The optional loading dialog wraps a Dispatchers.IO block that builds the body, sends
 * it through responseCall with an OrderResultDeserializer, and logs the exchange. The value from
 * that block goes to ApiResponseHandler.unwrapResponse.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postOrderRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {

    if(showLoading){
        currentActivity?.showLoadingDialog()
    }

    val user = UserRepository.instance.user
    // A null token is sent as an empty string rather than omitted.
    val token = user.token?:""

    // Everything up to the logging runs on IO, and the block's last expression becomes result.
    val result = withContext(Dispatchers.IO) {

        val parameters = HashMap<String, String>()

        parameters["APPID"] = "YOUR_APP_ID"

        parameters["TOKEN"] = token

        // Caller params are added last, so a caller key named APPID or TOKEN overrides the
        // defaults.
        params?.let { parameters.putAll(it) }

        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(parameters))

        // The value from responseCall is read below with first as the sent request and second as
        // the response.
        val response = withContext(Dispatchers.IO) { responseCall(request, OrderResultDeserializer()) }

        // Headers, request body and response body are each logged under the request URL.
        response.first.headers.toString().printIfNotNull("${response.second.url}[Header]")
        // The request body is read back from the sent request, not from parameters.
        String(response.first.body.toByteArray(), Charsets.UTF_8).printIfNotNull("${response.second.url}[Request]")
        String(response.second.data, Charsets.UTF_8).printIfNotNull("${response.second.url}[Response]")

        // The whole value is passed on so that unwrapResponse also sees the decoded result.
        response
    }

    if(showLoading){
        // currentActivity is looked up again here, so the dialog is dismissed on whichever
        // activity is current when the reply arrives.
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(result)
}
