package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun jsonPost(showLoading: Boolean, params: HashMap<String, Any?>?, url: String): ApiResult<Any> {

    if (showLoading) {
        // UI Show waiting indicator
        UiUtils.getCurrentActivity()?.showLoadingDialog()
    }

    // A missing token is sent as an empty string, so TOKEN is always in the body.
    val token = UserRepository.user.token ?: ""

    val triple = withContext(Dispatchers.IO) {
        val requestData = hashMapOf<String, Any?>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            // Caller params go in last, so they override APPID and TOKEN on a key clash.
            params?.let { putAll(it) }
        }
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))
        val deserializer = ApiDeserializer.create<Any>()
        val response = withContext(Dispatchers.IO) {
            postAwait(request, deserializer)
        }
        // first is the sent request, second the response; all three lines are tagged with the
        // response URL.
        logIfNotNull("${response.first.headers}", "${response.second.url}[Header]")
        logIfNotNull("${String(response.first.body.toByteArray())}", "${response.second.url}[Request]")
        logIfNotNull("${String(response.second.data)}", "${response.second.url}[Response]")
        response
    }

    if (showLoading) {
        // UI Dismiss waiting indicator
        UiUtils.getCurrentActivity()?.dismissLoadingDialog()
    }

    return triple.unwrapResponse()
}
