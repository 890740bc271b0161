package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

object PostJsonRequest {

    /**
     * The loading dialog is shown and dismissed only when isShowProgress is true.
     */
    suspend fun send(isShowProgress: Boolean, params: HashMap<String, Any>?, url: String): ApiResult<*> {

        if (isShowProgress) {
            UiUtils.getCurrentActivity()?.showLoadingDialog()
        }

        // A missing token is sent as an empty string, so the TOKEN field is always present.
        val token = UserRepository.getInstance().user.token ?: ""

        val triple = withContext(Dispatchers.IO) {
            val parametersMap = HashMap<String, Any>()
            parametersMap["APPID"] = "100022"
            parametersMap["TOKEN"] = token
            if (params != null) {
                // Caller entries are added after the defaults, so a caller key named APPID or
                // TOKEN replaces them.
                parametersMap.putAll(params)
            }
            val responseTriple = Fuel.post(url)
                    .jsonBody(GsonProvider.gson.toJson(parametersMap))
                    .responseResult(CityDeserializer())

            val (request, response, _) = responseTriple
            logIfNotNull(request.headers.toString(), "${response.url}[Header]")
            logIfNotNull(String(request.body.toByteArray(), Charsets.UTF_8), "${response.url}[Request]")
            logIfNotNull(String(response.data, Charsets.UTF_8), "${response.url}[Response]")
            responseTriple
        }

        // The current activity is looked up again here, so it may not be the one that showed the
        // dialog.
        if (isShowProgress) {
            UiUtils.getCurrentActivity()?.dismissLoadingDialog()
        }
        return unwrapResponse(triple)
    }
}
