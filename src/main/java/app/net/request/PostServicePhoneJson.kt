/*
 * Fetches service-phone data by posting APPID, TOKEN and an optional map as JSON, parsing the
 * reply with ServicePhoneDeserializer. The request is sent and logged on the IO dispatcher, with
 * the token masked in the logged body. The untouched Fuel triple is then passed to
 * ApiResponseHandler.unwrapResponse. The loading dialog, when asked for, spans the full round
 * trip.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.withContext

/**
 * Fields from map are added after APPID and TOKEN, so a map key with either name replaces it.
 */
suspend fun postServicePhoneJson(loading: Boolean, map: HashMap<String, Any>?, url: String): ApiResult<*>{
    if(loading) currentActivity?.showLoadingDialog()
    // A user without a token sends an empty TOKEN; the empty case also skips masking in the
    // request log.
    val token = UserRepository.instance.getUser().token.orEmpty()
    val triple = withContext(IO){
        val requestData = hashMapOf<String, Any>()
        requestData["APPID"] = "APP_ID_PLACEHOLDER"
        requestData["TOKEN"] = token
        // Map values are Any, so Gson serializes them by their runtime type.
        map?.let { requestData.putAll(it) }
        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))
        val deserializer = ServicePhoneDeserializer()
        val responseTriple = withContext(IO){ request.awaitResponseResult(deserializer) }
        // Only request and response are needed for logging; the result is skipped here but stays
        // in responseTriple.
        val (sentRequest, response, _) = responseTriple

        sentRequest.headers.toString().println(response.url.toString()+"[Header]")
        // The sent body is decoded as UTF-8 before masking, so replace works on text and not on
        // bytes.
        val body = sentRequest.body.toByteArray().toString(Charsets.UTF_8)
        // keep the session token out of the log
        (if(token.isEmpty()) body else body.replace(token, "***")).println(response.url.toString()+"[Request]")
        response.data.toString(Charsets.UTF_8).println(response.url.toString()+"[Response]")
        // The complete triple, result included, is returned from the IO block.
        responseTriple
    }

    // Dismissed only after the response is logged.
    if(loading) currentActivity?.dismissLoadingDialog()
    return ApiResponseHandler.unwrapResponse(triple)
}
