/*
 * Posts a password-reset request as JSON with APPID, TOKEN and the caller's params, and returns
 * what ApiResponseHandler.unwrapResponse builds from the reply. Parsing is done by
 * ResetPwdDeserializer. The work runs inside coroutineScope, so the last expression becomes the
 * function's result and its return type is inferred from unwrapResponse. The loading dialog is
 * opened before the IO block and closed after it.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Dialog calls run on the caller's dispatcher, while building, sending, parsing and logging the
 * request run on IO.
 */
suspend fun postResetPwdJson(
        showLoading: Boolean,
        params: HashMap<String, String>?,
        url: String
) = coroutineScope {

    if (showLoading) {
        currentActivity?.showLoadingDialog()
    }

    // With no stored token, an empty TOKEN is still sent rather than the key being left out.
    val token: String = UserRepository.instance.getUser().token ?: ""

    // The block yields the Fuel triple of sent request, response and decoded result, which is
    // needed both for logging and for unwrapping.
    val result = withContext(Dispatchers.IO) {
        val requestData = hashMapOf<String, String>()
        requestData["APPID"] = "YOUR_APP_ID"
        requestData["TOKEN"] = token
        if (params != null) {
            // Merged after APPID and TOKEN, so caller params with the same keys replace them.
            requestData.putAll(params)
        }
        // The map is serialized with the shared GsonProvider instance, and jsonBody sends that
        // string as the POST body.
        val fuel = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(requestData))
        val deserializer = ResetPwdDeserializer()

        val responseResult = withContext(Dispatchers.IO) {
            fuel.awaitResponseResult(deserializer)
        }

        // Each log line is tagged with the request URL so header, request and response entries can
        // be matched.
        responseResult.first.headers.toString().printIfNotNull("${responseResult.second.url}[Header]")
        // Kotlin's String(ByteArray) decodes as UTF-8, so this line and the next produce the same
        // text as an explicit Charsets.UTF_8.
        String(responseResult.first.body.toByteArray()).printIfNotNull("${responseResult.second.url}[Request]")
        String(responseResult.second.data).printIfNotNull("${responseResult.second.url}[Response]")

        responseResult
    }

    if (showLoading) {
        currentActivity?.dismissLoadingDialog()
    }

    // This is the last expression of coroutineScope, so it is the function's return value.
    ApiResponseHandler.unwrapResponse(result)
}
