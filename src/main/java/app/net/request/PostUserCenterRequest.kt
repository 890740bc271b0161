/*
 * Posts APPID, TOKEN and the caller's params as JSON to url and returns the reply as an ApiResult
 * of UserCenterBean. The token is read once on the caller's context, then used both in the body
 * and to mask the logged request. Building, sending, decoding with UserCenterDeserializer and
 * logging all happen in one Dispatchers.IO block between showing and hiding the optional loading
 * dialog.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.printIfNotNull
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.quadera.shangjia.bean.UserCenterBean

/**
 * Caller params are added after APPID and TOKEN, so a caller key with either name replaces the
 * default value.
 */
suspend fun postUserCenterRequest(showLoading: Boolean, params: HashMap<String, Any>?, url: String): ApiResult<UserCenterBean> {
    if (showLoading) currentActivity?.showLoadingDialog()
    val token = UserRepository.instance.getUser().token ?: ""
    var httpJobResult = withContext(Dispatchers.IO) {
        val catParams = HashMap<String, Any>().apply {
            put("APPID", "100022")
            put("TOKEN", token)
            params?.let { putAll(it) }
        }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(catParams))
        val deserializer = UserCenterDeserializer()
        val result = withContext(Dispatchers.IO) { request.awaitResponseResult(deserializer) }
        result.first.headers.toString().printIfNotNull(result.second.url.toString() + "[Header]")
        // the request body carries the user's token, so it is masked before logging
        val requestBody = String(result.first.body.toByteArray())
        // An empty token is logged unmasked, since replacing an empty string would insert "***"
        // between every character.
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).printIfNotNull(result.second.url.toString() + "[Request]")
        String(result.second.data).printIfNotNull(result.second.url.toString() + "[Response]")
        result
    }
    // Runs only after the IO block returns, and looks up the current activity again rather than
    // reusing the one that showed the dialog.
    if (showLoading) currentActivity?.dismissLoadingDialog()

    // The full Fuel triple is passed on, so a failed request also goes through unwrapResponse.
    return ApiResponseHandler.unwrapResponse(httpJobResult)
}
