/*
 * Posts a generic object request. A map starting with APPID and the stored token, plus caller
 * params, is sent as JSON on Dispatchers.IO and parsed by ObjectResponseDeserializer into
 * ApiResult<Any>. Headers and both bodies are logged inside the IO block, and the returned triple
 * is unwrapped to ApiResult<*> after the dialog is dismissed.
 */
package app.net.request

import app.util.println
import app.util.currentActivity
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun postObjectRequest(
    showLoading: Boolean, params: HashMap<String, String>?, url: String
): ApiResult<*> {
    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    // A missing token is still sent, as an empty TOKEN value, not left out.
    val token = UserRepository.getUser().token ?: ""

    // The explicit triple type fixes the deserializer's result as ApiResult<Any> inside Fuel's
    // Result with FuelError.
    val result: Triple<Request, Response, Result<ApiResult<Any>, FuelError>> =
        withContext(Dispatchers.IO) {
            // Declared with nullable values so the non-null caller params can be merged with
            // putAll; hashMapOf sets the two fixed entries in one step.
            val map: HashMap<String, String?> =
                hashMapOf("APPID" to "YOUR_APP_ID", "TOKEN" to token)

            // Caller params go in after APPID and TOKEN, so a caller key with the same name
            // replaces them.
            params?.let { map.putAll(it) }

            val request =
                Fuel.post(url).jsonBody(GsonProvider.gson.toJson(map))

            val response = withContext(Dispatchers.IO) {
                request.awaitResponseResult(ObjectResponseDeserializer())
            }

            // Each log tag is the request URL plus a section label.
            response.first.headers.toString().println("${response.second.url}[Header]")
            // Bodies are decoded with the platform default charset.
            String(response.first.body.toByteArray()).println("${response.second.url}[Request]")
            String(response.second.data).println("${response.second.url}[Response]")

            response
        }

    // This runs only once the IO block has returned, back on the caller's dispatcher, not on the
    // IO thread.
    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(result)
}
