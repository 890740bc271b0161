package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postWithToken(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<*> {

    if(showLoading){
        UiUtils.currentActivity?.showLoadingDialog()
    }

    val user = UserRepository.instance.user
    // A null token is sent as an empty string rather than omitted.
    val token = user.token?:""

    val result = withContext(Dispatchers.IO) {

        val parameters = HashMap<String, String>()

        parameters["APPID"] = "YOUR_APP_ID"

        parameters["TOKEN"] = token

        // Caller params are added last, so a caller key named APPID or TOKEN overrides the
        // defaults.
        params?.let { parameters.putAll(it) }

        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(parameters))

        val response = withContext(Dispatchers.IO) { responseCall(request, OrderResultDeserializer()) }

        // Headers, request body and response body are each logged under the request URL.
        logIfNotNull(response.first.headers.toString(), "${response.second.url}[Header]")
        logIfNotNull(String(response.first.body.toByteArray(), Charsets.UTF_8), "${response.second.url}[Request]")
        logIfNotNull(String(response.second.data, Charsets.UTF_8), "${response.second.url}[Response]")

        response
    }

    if(showLoading){
        UiUtils.currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(result)
}
