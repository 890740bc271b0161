/*
 * Sends one JSON POST whose body merges APPID and the stored token with the caller's extra
 * parameters. It logs the request and reply, then hands the Fuel triple to
 * ApiResponseHandler.unwrapResponse. Make one instance per call and invoke it from a coroutine.
 * When showLoading is set, the loading dialog brackets the whole network wait.
 */
package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnyJsonPostCall(
    private val showLoading: Boolean,
    private val extraParams: HashMap<String, String>?,
    private val url: String
) {
    /**
     * Runs the POST and returns the unwrapped result. The loading dialog is shown and hidden on
     * the calling context, and the request and logging run on the IO dispatcher.
     */
    suspend operator fun invoke(): ApiResult<Any> {
        if (showLoading) {
            currentActivity?.showLoadingDialog()
        }
        // A user without a token still sends TOKEN, as an empty string.
        val token = UserRepository.instance.getUser().token ?: ""
        // Only building the body, awaiting the request and logging run on IO. The token is read
        // before the switch.
        val result = withContext(Dispatchers.IO) {
            val requestParams: HashMap<String, String> = hashMapOf()
            requestParams["APPID"] = "100022"
            requestParams["TOKEN"] = token
            // Added after APPID and TOKEN, so an extraParams entry with either key replaces the
            // default value.
            extraParams?.let {
                // Example: extraParams {"page":"2","TOKEN":"x"} sends APPID 100022, TOKEN x and
                // page 2.
                requestParams.putAll(it)
            }
            val response = (
                Fuel.post(url)
                    .jsonBody(GsonProvider.gson.toJson(requestParams))
            ).awaitResponseResult(JsonResponseDeserializer(Any::class.java))
            // first is the Request and second the Response. So the headers and body logged here
            // are the outgoing ones, and second.data is the raw reply.
            response.first.headers.toString().printIfNotNull("${response.second.url}[Header]")
            String(response.first.body.toByteArray()).printIfNotNull("${response.second.url}[Request]")
            String(response.second.data).printIfNotNull("${response.second.url}[Response]")
            response
        }
        //隐藏加载提示框
        if (showLoading) {
            currentActivity?.dismissLoadingDialog()
        }
        // This may show a toast through the current activity, so it stays outside the IO block.
        return ApiResponseHandler.unwrapResponse(result)
    }

}
