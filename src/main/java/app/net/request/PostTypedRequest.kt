/*
 * Sends a POST whose JSON body joins fixed APPID and TOKEN entries with the caller's params, and
 * turns the reply into an ApiResult whose data is parsed into the caller's type T. The local
 * deserializer reads the envelope, with code and jwt_update at the top level and status and
 * message inside datas. It then stores a refreshed token on code 300 or starts a login check on
 * 302. Building, sending, decoding and logging all run on Dispatchers.IO between the optional
 * loading dialog calls, and the Fuel triple ends in ApiResponseHandler.unwrapResponse.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import app.util.println
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Inline with a reified T so that T::class.java can be read inside the deserializer object; each
 * call site gets its own copy of this body.
 */
suspend inline fun <reified T : Any> postTypedRequest(
    needLoading: Boolean,
    params: Map<String, Any?>?,
    url: String
): ApiResult<T> {

    if (needLoading) currentActivity?.showLoadingDialog()

    // A user without a token sends an empty TOKEN, and the request body is then logged without
    // masking.
    val token = UserRepository.instance.getUser().token ?: ""

    val response = withContext(Dispatchers.IO) {
        val requestData = HashMap<String, Any?>()
        requestData["APPID"] = "100022"
        requestData["TOKEN"] = token

        params?.let {
            // Caller params are merged last, so a caller key named APPID or TOKEN replaces the
            // default.
            requestData += it
        }

        val request = Fuel.post(url)
            .jsonBody(GsonProvider.gson.toJson(requestData))

        val deserializer = object : ResponseDeserializable<ApiResult<T>> {
            override fun deserialize(response: Response): ApiResult<T> {
                // The body is read as UTF-8 and must be a JSON object; anything else makes
                // JSONObject throw here.
                val root = JSONObject(response.data.toString(Charsets.UTF_8))

                // Without datas, errorCode, message and data all stay null.
                val datas: JSONObject? =
                    if (root.has("datas")) root.getJSONObject("datas") else null

                val result = ApiResult<T>()
                // A missing code stays null, which matches no branch below and skips parsing of
                // datas.
                result.code = if (root.has("code")) root.getInt("code") else null
                result.errorCode = datas?.let {
                    if (it.has("status")) it.getInt("status") else null
                }
                result.message = datas?.let {
                    if (it.has("message")) it.getString("message") else null
                }

                when (result.code) {
                    // 300: the server sent a refreshed token, the call itself succeeded
                    300 -> {
                        // The refreshed token travels in errorMessage and is saved before code is
                        // rewritten to 200, so datas is still parsed.
                        result.errorMessage = if (root.has("jwt_update")) root.getString("jwt_update") else null
                        // Without jwt_update, errorMessage stays null and the stored token is
                        // kept, yet the code is still rewritten.
                        result.errorMessage?.let {
                            UserRepository.instance.updateToken(it)
                        }
                        result.code = 200
                    }

                    302 -> {
                        // The login check runs on the main thread without being awaited; this
                        // result still returns with code 302.
                        GlobalScope.launch(Dispatchers.Main) {
                            currentActivity?.ensureLoggedIn()
                        }
                    }
                }

                // With T as Any, datas is never parsed.
                if (result.code == 200 && T::class.java != Any::class.java) {
                    // Example: {"code":300,"jwt_update":"t2","datas":{...}} stores t2, reaches
                    // here as 200 and has datas parsed into T; a 302 reply never does.
                    result.data = datas?.let {
                        GsonProvider.gson.fromJson(it.toString(), T::class.java)
                    }
                }

                return result
            }
        }

        // Fuel returns a triple of the sent request, the response and the deserialized Result; the
        // first two feed the logs.
        val triple = withContext(Dispatchers.IO) {
            request.awaitResponseResult(deserializer)
        }

        triple.first.headers.toString().println("${triple.second.url}[Header]")
        val requestBody = String(triple.first.body.toByteArray(), Charsets.UTF_8)
        // the session token is masked before the request body is logged
        (if (token.isEmpty()) requestBody else requestBody.replace(token, "***")).println("${triple.second.url}[Request]")
        String(triple.second.data, Charsets.UTF_8).println("${triple.second.url}[Response]")

        triple
    }

    // Matches the dialog opened at the start under the same flag.
    if (needLoading) currentActivity?.dismissLoadingDialog()

    // The whole triple is passed on, so a failed request reaches unwrapResponse as well.
    return ApiResponseHandler.unwrapResponse(response)
}
