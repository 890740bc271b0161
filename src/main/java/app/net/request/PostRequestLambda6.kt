package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postRequest(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String): Any? {

    if (showLoading) UiUtils.getCurrentActivity()?.showLoadingDialog()
    // A missing token is sent as an empty TOKEN value.
    val token = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        val bodyValue = HashMap<String, String>()
        bodyValue["APPID"] = "100022"
        bodyValue["TOKEN"] = token
        // Added last, so caller params with the key APPID or TOKEN replace the defaults.
        params?.let { bodyValue.putAll(it) }
        val result = withContext(Dispatchers.IO) {
            Fuel.post(url)
                .jsonBody(GsonProvider.getGson().toJson(bodyValue))
                .awaitResponseResult(InitWeightDeserializer())
        }
        // first is the request and second is the response.
        logIfNotNull(result.first.headers.toString(), "${result.second.url}[Header]")
        logIfNotNull(String(result.first.body.toByteArray()), "${result.second.url}[Request]")
        logIfNotNull(String(result.second.data), "${result.second.url}[Response]")
        result
    }
    if (showLoading) UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    return unwrapResponse(result)
}
