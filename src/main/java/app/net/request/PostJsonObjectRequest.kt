/*
 * Posts APPID, the stored token and caller params as JSON, parses the reply with
 * JsonResultDeserializer into Result<ApiResult<JsonObject>, FuelError>, and passes the triple to
 * unwrapResponse. Building, sending and logging all happen inside one IO block. The request log
 * has the stored token masked, and the response log masks the errorMessage of a successful parse.
 * The dialog is shown before that block and dismissed after it.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a loading dialog around the call when showLoading is set, then returns whatever
 * unwrapResponse yields for the request, response and result.
 */
suspend fun postJsonObjectRequest(showLoading: Boolean, params: HashMap<String, String>?, url: String): Any? {
    if (showLoading) {
        val activity = currentActivity
        activity?.showLoadingDialog()
    }

    // With no stored token, TOKEN is still sent, as an empty string.
    val token = UserRepository.user.token ?: ""

    // The explicit type fixes the deserializer's result as ApiResult<JsonObject> wrapped in Fuel's
    // Result with FuelError.
    val apiData: Triple<Request, Response, Result<ApiResult<JsonObject>, FuelError>> = withContext(Dispatchers.IO) {
        val requestData = hashMapOf<String, String>()
        requestData["APPID"] = "YOUR_APP_ID"
        requestData["TOKEN"] = token
        
        // Caller params go in after APPID and TOKEN, so a params key with either name overrides
        // that value.
        if (params != null) {
            requestData.putAll(params)
        }

        // The chain builds the request, awaits it and logs inside also, which returns the triple
        // unchanged as the block's value.
        Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))
            .let { request -> withContext(Dispatchers.IO) { request.awaitResponseResult(JsonResultDeserializer()) } }
            .also {
                it.first.headers.toString().println(it.second.url.toString() + "[Header]")
                // tokens are masked so they don't end up in the log
                val requestLog = String(it.first.body.toByteArray())
                // An empty token is not replaced, because replacing "" would insert "***" between
                // every character of the log.
                (if (token.isEmpty()) requestLog else requestLog.replace(token, "***")).println(it.second.url.toString() + "[Request]")
                // For code 300 the deserializer puts the new token in errorMessage, so that value
                // is masked in the response log too.
                val refreshedToken = it.third.component1()?.errorMessage
                // component1 above gives null when the result is a FuelError, and then the body is
                // logged as is. With errorMessage t1, {"data":"t1"} logs as {"data":"***"}.
                val responseLog = String(it.second.data)
                (if (refreshedToken.isNullOrEmpty()) responseLog else responseLog.replace(refreshedToken, "***")).println(it.second.url.toString() + "[Response]")
            }
    }

    if (showLoading) {
        val activity = currentActivity
        activity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(apiData)
}
