/*
 * Posts a login request and returns it as ApiResult<LoginBean>. A JSON body of APPID, the token
 * and caller params is sent on Dispatchers.IO and parsed by LoginBeanDeserializer. Headers and
 * bodies are logged only after the IO block returns, on the caller's context, and the dialog is
 * dismissed after that logging.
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
import com.quadera.shangjia.bean.LoginBean

suspend fun postLoginRequest(
    isShowDialog: Boolean,
    param: HashMap<String, Any?>?,
    url: String
): ApiResult<LoginBean> {
    if (isShowDialog) {
        currentActivity?.showLoadingDialog()
    }

    // A missing token is sent as an empty string.
    val token = UserRepository.instance.user.token ?: ""

    // Only the HTTP call runs on the IO dispatcher; the dialog calls stay on the caller's context.
    val responseTriple = withContext(Dispatchers.IO) {
        val params = HashMap<String, Any?>()
        params["APPID"] = "YOUR_APP_ID"
        params["TOKEN"] = token
        // Added after APPID and TOKEN, so a caller key with either name overrides those values.
        param?.let { params.putAll(it) }
        Fuel
            .post(url)
            .jsonBody(GsonProvider.gson.toJson(params))
            .awaitResponseResult(LoginBeanDeserializer())
    }
    // The parse result is ignored here because only request and response are needed for logging;
    // the whole triple still goes to unwrapResponse.
    val (request, response, _) = responseTriple

    "${request.headers}".println("${response.url}[Header]")
    String(request.body.toByteArray()).println("${response.url}[Request]")
    String(response.data).println("${response.url}[Response]")

    if (isShowDialog) {
        currentActivity?.dismissLoadingDialog()
    }

    return ApiResponseHandler.unwrapResponse(responseTriple)
}
