/*
 * Sends a password-reset POST whose JSON body holds APPID, TOKEN and the caller's map, and parses
 * the reply with ResetPwdDeserializer. The request, response and result are destructured on the IO
 * dispatcher so each can be logged. The request body is logged with the token masked. The parts
 * are then put back into a Triple for ApiResponseHandler.unwrapResponse. The loading dialog, if
 * requested, stays up for the whole exchange.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 网络请求
 */
 suspend fun postResetPwdRequest(
    showLoadingDialog: Boolean,
    hashMap: HashMap<String, String>?,
    url: String
): ApiResult<*> {
    // The dialog is shown before switching to the IO dispatcher, so this part runs on the caller's
    // thread.
    if (showLoadingDialog) currentActivity?.showLoadingDialog()

    // A null token becomes an empty string, so the request always carries a TOKEN entry.
    val token = UserRepository.instance.getUser().token ?: ""

    // The triple returned from the IO block is split into its three parts on the caller's context.
    val (request, response, result) = withContext(Dispatchers.IO) {

        val paramMap = HashMap<String, String>()
        paramMap["APPID"] = "YOUR_APP_ID"
        paramMap["TOKEN"] = token
        // Caller entries are added last, so a caller key named APPID or TOKEN overrides the
        // default.
        hashMap?.let { paramMap.putAll(it) }

        // awaitResponseResult delivers request, response and result together, and the
        // destructuring names each one for the logs.
        val (request1, response1, result1) = withContext(Dispatchers.IO) {
            Fuel.post(url).jsonBody(GsonProvider.gson.toJson(paramMap)).awaitResponseResult(
                ResetPwdDeserializer()
            )
        }

        "${request1.headers}".println("${response1.url}[Header]")
        // The body logged is the one actually sent, read back from the request.
        val requestBody = String(request1.body.toByteArray())
        // 日志中隐藏 token
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${response1.url}[Request]")
        String(response1.data).println("${response1.url}[Response]")
        // The parts are rebuilt into a Triple so that they can be destructured outside the block.
        return@withContext Triple(request1, response1, result1)
    }

    // The dialog is dismissed only when this call showed it.
    if (showLoadingDialog) currentActivity?.dismissLoadingDialog()

    // The reassembled Triple has the same three parts Fuel returned, in the order unwrapResponse
    // receives them.
    return ApiResponseHandler.unwrapResponse(Triple(request, response, result))
}
