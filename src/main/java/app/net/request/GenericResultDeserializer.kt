/*
 * Parses a raw HTTP body into an untyped ApiResult. The top-level code decides the outcome, while
 * status and message come from the nested datas object. A code 300 response stores its refreshed
 * token and is then reported as 200, and code 302 starts a login check on the main thread.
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

class GenericResultDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        // Throws JSONException if the body is not a JSON object.
        val responseObj = JSONObject(String(response.data))

        val json = if (responseObj.has("datas")) {
            responseObj.getJSONObject("datas")
        } else {
            null
        }

        val result = ApiResult<Any>()
        result.code = if (responseObj.has("code")) responseObj.getInt("code") else null
        // Without a datas object, errorCode and message both stay null.
        result.errorCode = if (json != null && json.has("status")) json.getInt("status") else null
        result.message = if (json != null && json.has("message")) json.getString("message") else null
        if (result.code == 300) {
            result.errorMessage = if (responseObj.has("jwt_update")) responseObj.getString("jwt_update") else null
            if (result.errorMessage != null) {
                UserRepository.instance.updateToken(result.errorMessage!!)
            }
            result.code = 200
        }
        //302是token失效
        else if (result.code == 302) {
            // The login check is posted to the main dispatcher and not awaited, so the result
            // returns at once with code 302.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        if (result.code == 200 && Any::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(json.toString(), Any::class.java)
        }

        return result
    }
}
