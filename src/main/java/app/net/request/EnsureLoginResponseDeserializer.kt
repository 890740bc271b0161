/*
 * Reads the standard reply envelope into an untyped ApiResult<Any>, for calls where the caller
 * needs only the code, status and message. Code 300 saves the token from jwt_update and is
 * reported as 200. Code 302 fires a login check on the main thread and is returned unchanged. Any
 * other code, or a missing one, passes through untouched.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EnsureLoginResponseDeserializer: ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        // A body that is not a JSON object throws here.
        val json = JSONObject(String(response.data))
        val datas = if (json.has("datas")) json.getJSONObject("datas") else null
        val result = ApiResult<Any>()
        // getInt also accepts a numeric string such as "300", but a non-numeric code value throws
        // JSONException.
        result.code = if (json.has("code")) json.getInt("code") else null
        // The status and message come from the nested datas object and stay null when it or the
        // key is absent.
        result.errorCode = if (datas?.has("status") == true) datas.getInt("status") else null
        result.message = if (datas?.has("message") == true) datas.getString("message") else null
        when (result.code) {
            // A 300 carries a refreshed token in jwt_update; it is stored and the result is
            // reported as 200.
            300 -> {
                // For 300 the token is also kept in errorMessage, so callers can read it from the
                // result. A 300 reply without jwt_update still becomes 200, with errorMessage
                // null.
                result.errorMessage = if (json.has("jwt_update")) json.getString("jwt_update") else null
                val token = result.errorMessage
                if(token != null) UserRepository.instance.updateToken(token)
                result.code = 200
            }
            302 -> {
                // The login check is posted to the main thread without waiting, and the 302 result
                // is still returned.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
        }
        if(result.code == 200) {
            val cls = Any::class.java
            if (cls != Any::class.java) result.data = GsonProvider.gson.fromJson(datas.toString(), cls)
        }
        return result
    }
}
