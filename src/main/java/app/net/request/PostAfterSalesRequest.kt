/*
 * Sends a JSON POST of APPID, the stored token and the caller's body fields, decodes the reply
 * with AfterSalesResponseDeserializer, and returns ApiResponseHandler.unwrapResponse of that
 * triple as ApiResult<AfterSalesBean>. When requested, the loading dialog brackets the IO work on
 * the caller's dispatcher. Logging masks secrets twice: the token in the sent body and the
 * jwt_update value in the response body.
 */
package app.net.request

import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.quadera.shangjia.bean.AfterSalesBean

suspend inline fun postAfterSalesRequest(
    isShowLoading: Boolean,
    body: HashMap<String, Any>?,
    url: String
): ApiResult<AfterSalesBean> {
    // useLoading is read at both dialog calls, so show and dismiss follow the same flag; with no
    // current activity both calls do nothing.
    var useLoading = isShowLoading
    ((if (useLoading) currentActivity else null)?.showLoadingDialog())
    val token: String = UserRepository.instance.getUser().token ?: ""
    val result = withContext(Dispatchers.IO) {
        // Caller fields are added last, so a body key "APPID" or "TOKEN" overrides these defaults.
        val mapBody = hashMapOf<String, Any>()
        mapBody.put("APPID", "YOUR_APP_ID")
        mapBody.put("TOKEN", token)
        body?.let { mapBody.putAll(it) }
        val request = Fuel.post(url).jsonBody(GsonProvider.gson.toJson(mapBody))
        val res = withContext(Dispatchers.IO) {
            request.awaitResponse(
                AfterSalesResponseDeserializer()
            )
        }
        res.first.headers.toString().println("${res.second.url}[Header]")
        // Tokens are masked before the bodies are logged
        val requestLog = String(res.first.body.toByteArray())
        // An empty token is not replaced, because replacing "" would put the mask between every
        // character.
        (if (token.isEmpty()) requestLog else requestLog.replace(token, "***")).println("${res.second.url}[Request]")
        // Only the jwt_update value is masked: "jwt_update": "abc" logs as "jwt_update": "***".
        String(res.second.data).replace(Regex("(\"jwt_update\"\\s*:\\s*\")[^\"]*"), "\$1***").println("${res.second.url}[Response]")
        // Returning the unmodified triple lets the logging above run without changing what
        // unwrapResponse receives.
        res
    }
    ((if (useLoading) currentActivity else null)?.dismissLoadingDialog())
    return ApiResponseHandler.unwrapResponse(result)
}
