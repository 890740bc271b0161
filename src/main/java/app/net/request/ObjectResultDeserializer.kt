/*
 * Performs the same parsing as the JsonObject deserializer but types the result as ApiResult<Any>.
 * The body is parsed with org.json, and code, status and message are copied into the result. A 300
 * code stores the jwt_update token and becomes 200. A 302 code schedules a login check on the main
 * thread.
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

class ObjectResultDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        val json = JSONObject(response.data.toString(Charsets.UTF_8))
        val data = when {
            json.has("datas") -> json
            else -> null
        }?.getJSONObject("datas")
        val result = ApiResult<Any>()

        // The code stays null when the body lacks it, so neither branch of the when below matches
        // and no data is set.
        result.code = when {
            json.has("code") -> json
            else -> null
        }?.getInt("code")
        // The errorCode and message fields come from inside datas, so a response without datas
        // leaves both null even when code is set.
        result.errorCode = when {
            data != null -> when {
                data.has("status") -> data
                else -> null
            }?.getInt("status")
            else -> null
        }
        result.message = when {
            data != null -> when {
                data.has("message") -> data
                else -> null
            }?.getString("message")
            else -> null
        }

        when (result.code) {
            // the server sent a refreshed token; store it and treat the call as successful
            300 -> {
                // The refreshed token is held in errorMessage before it is passed to
                // UserRepository.updateToken; a missing jwt_update leaves it null and skips the
                // storage.
                result.errorMessage = when {
                    json.has("jwt_update") -> json
                    else -> null
                }?.getString("jwt_update")
                result.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                result.code = 200
            }
            // the user has to log in again
            302 -> {
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && Any::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(data.toString(), Any::class.java)
        }

        return result
    }
}
