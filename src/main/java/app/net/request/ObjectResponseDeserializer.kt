/*
 * Turns a Fuel response body into an ApiResult by reading the top-level code and the optional
 * datas object's status and message. A code of 300 hands the jwt_update token to UserRepository
 * and is then treated as 200. A code of 302 schedules a login check on the main thread and returns
 * at once.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ObjectResponseDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        // The JSONObject constructor throws a JSONException on a body that is not a JSON object,
        // so such a response fails here instead of yielding a result.
        val json = JSONObject(response.data.toString(Charsets.UTF_8))
        val datas = if (json.has("datas")) json.getJSONObject("datas") else null
        val errorResult = ApiResult<Any>()
        // When code is missing it stays null, which matches no branch of the when below and fails
        // the 200 check.
        errorResult.code = if (json.has("code")) json.getInt("code") else null
        errorResult.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        errorResult.message = datas?.takeIf { it.has("message") }?.getString("message")

        when (errorResult.code) {
            200 -> {}
            300 -> {
                // the reply carries a new jwt: store it and treat the reply as a success
                errorResult.errorMessage = if (json.has("jwt_update")) json.getString("jwt_update") else null
                errorResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
                // Rewriting the code to 200 lets the success check below run as it would for a
                // plain 200 reply.
                errorResult.code = 200
            }
            302 -> {
                // run the login check on the main thread
                GlobalScope.launch(Main) {
                    currentActivity?.ensureLoggedIn()
                }
                // Returning here skips the success check, so callers get only the code, status and
                // message.
                return errorResult
            }
        }

        if (errorResult.code == 200 &&
            Any::class.java != Any::class.java
        ) {
            errorResult.data = GsonProvider.gson.fromJson(datas.toString(), Any::class.java)
        }

        return errorResult
    }
}
