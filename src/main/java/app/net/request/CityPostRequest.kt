/*
 * Sends a JSON POST whose body combines a fixed APPID, the stored user token and the caller's
 * parameters, then turns Fuel's triple into an ApiResult. The token is read and the loading dialog
 * is opened on the caller's context. Building, sending and logging the request run on the IO
 * dispatcher. The dialog is then closed and the triple unwrapped, back on the caller's context.
 * CityDeserializer parses the reply before ApiResponseHandler sees it.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.text.Charsets

object CityPostRequest {

    /**
     * The loading dialog is shown and dismissed only when isShowProgress is true.
     */
    suspend fun send(isShowProgress: Boolean, params: HashMap<String, Any>?, url: String): ApiResult<*> {

        if (isShowProgress) {
            currentActivity?.showLoadingDialog()
        }

        // A missing token is sent as an empty string, so the TOKEN field is always present.
        val token = UserRepository.getUser().token ?: ""

        val triple = withContext(Dispatchers.IO) {
            val parametersMap = HashMap<String, Any>()
            parametersMap["APPID"] = "100022"
            parametersMap["TOKEN"] = token
            if (params != null) {
                // Caller entries are added after the defaults, so a caller key named APPID or
                // TOKEN replaces them.
                parametersMap.putAll(params)
            }
            // responseResult without a handler blocks until the reply arrives, which is why it
            // runs inside the IO block rather than on the caller's dispatcher.
            val responseTriple = Fuel.post(url)
                    .jsonBody(GsonProvider.gson.toJson(parametersMap))
                    .responseResult(CityDeserializer())

            val (request, response, _) = responseTriple
            request.headers.toString().printIfNotNull("${response.url}[Header]")
            String(request.body.toByteArray(), Charsets.UTF_8).printIfNotNull("${response.url}[Request]")
            String(response.data, Charsets.UTF_8).printIfNotNull("${response.url}[Response]")
            responseTriple
        }

        // The current activity is looked up again here, so it may not be the one that showed the
        // dialog.
        if (isShowProgress) {
            currentActivity?.dismissLoadingDialog()
        }
        return ApiResponseHandler.unwrapResponse(triple)
    }
}
