package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logMessage
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postRequest(
    isShowDialog: Boolean,
    param: HashMap<String, Any?>?,
    pageTitleUrl: String
): ApiResult<Any> {
    if (isShowDialog) {
        UiUtils.getCurrentActivity()?.showLoadingDialog()
    }

    val deserializer = NoResult.instance
    // A missing token is sent as an empty string.
    val token = UserRepository.instance.user.token ?: ""

    // Only the HTTP call runs on the IO dispatcher; the dialog calls stay on the caller's context.
    val responseTriple = withContext(Dispatchers.IO) {
        val params = HashMap<String, Any?>()
        params["APPID"] = "YOUR_APP_ID"
        params["TOKEN"] = token
        // Added after APPID and TOKEN, so a caller key with either name overrides those values.
        param?.let { params.putAll(it) }
        Fuel
            .post(pageTitleUrl)
            .jsonBody(GsonProvider.gson.toJson(params))
            .awaitResponseResult(LoginBeanDeserializer())
    }
    val (request, response, _) = responseTriple

    logMessage("${request.headers}", "${response.url}[Header]")
    logMessage(String(request.body.toByteArray()), "${response.url}[Request]")
    logMessage(String(response.data), "${response.url}[Response]")

    if (isShowDialog) {
        UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    }

    return ResultMapper.unwrapResponse(responseTriple)
}
