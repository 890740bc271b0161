/*
 * Posts a JSON body of APPID, the stored token and the caller's params to url, decodes the reply
 * with ApiResultDeserializer and returns ApiResponseHandler.unwrapResponse of the triple as
 * ApiResult<Any>. By default showLoading is true and params is null, so a call that passes only
 * url shows the dialog and sends just APPID and TOKEN. The IO block performs the request and logs
 * the headers, the masked request body and the raw response under the response URL before
 * returning the triple.
 */
package app.net.request

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every body carries APPID and TOKEN. Caller params are merged afterwards, so a caller key with
 * the same name replaces them.
 */
suspend fun postApiResultRequest(showLoading: Boolean = true, params: HashMap<String, Any>? = null, url: String):ApiResult<Any> {
        if (showLoading) currentActivity?.showLoadingDialog()
        // Without a stored token, an empty TOKEN is sent.
        val token = UserRepository.instance.user.token ?:""
        val triple = withContext(Dispatchers.IO) {

            val paramBody = HashMap<String, Any>()
            paramBody["APPID"] = "100022"
            paramBody["TOKEN"] = token
            if (params != null) {
                paramBody.putAll(params)
            }
            val response = Fuel.post(url)
                    .jsonBody(GsonProvider.gson.toJson(paramBody))
                    .awaitResponseResult(ApiResultDeserializer())

            response.first.headers.toString().println(response.second.url.toString() + "[Header]")
            // keep the token out of the request log
            val requestBody = String(response.first.body.toByteArray())
            // Masking is skipped for an empty token because replacing "" would insert the mask
            // between every character.
            (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println(response.second.url.toString() + "[Request]")
            String(response.second.data).println(response.second.url.toString() + "[Response]")
            // The labeled return makes the triple the result of withContext, not the function's
            // return value.
            return@withContext response
        }

        // The dialog is dismissed under the same flag that showed it.
        if (showLoading) currentActivity?.dismissLoadingDialog()
         return  ApiResponseHandler.unwrapResponse(triple)
    }
