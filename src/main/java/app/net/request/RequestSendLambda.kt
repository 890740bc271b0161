package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import i.b.b1
import kotlinx.coroutines.withContext

/**
 * Sends a JSON POST to url, with the stored login token and optional loading dialog, and returns
 * the unwrapped result.
 */
class RequestSendLambda(
    private val showLoading: Boolean,
    private val params: HashMap<String, String>?,
    private val url: String
) {

    suspend fun send(): ApiResult<*> {
        if (showLoading) {
            UiUtils.getCurrentActivity()?.showLoadingDialog()
        }
        // A user with no token still sends a TOKEN key, with an empty value.
        val token = UserRepository.mine.getUser().token ?: ""
        val result = withContext(b1.b()) {
            var parameters = hashMapOf<String, String>()
            parameters["APPID"] = "APP_ID_PLACEHOLDER"
            parameters.put("TOKEN", token)
            // Caller params go in last, so a caller key named APPID or TOKEN replaces the default.
            if (params != null) {
                parameters.putAll(params)
            }
            val request = Fuel
                .post(url)
                .jsonBody(GsonProvider.gson.toJson(parameters))
            withContext(b1.b()) {
                request.awaitResponseResult(NoResult())
            }
                .also {
                    // Each log line is tagged with the response URL.
                    logIfNotNull(it.first.headers.toString(), "${it.second.url}[Header]")
                    logIfNotNull(String(it.first.body.toByteArray()), "${it.second.url}[Request]")
                    logIfNotNull(String(it.second.data), "${it.second.url}[Response]")
                }
        }

        if (showLoading) {
            UiUtils.getCurrentActivity()?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(result)

    }
}
