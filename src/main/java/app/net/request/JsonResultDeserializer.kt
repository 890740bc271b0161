/*
 * Turns a Fuel response body into an ApiResult that carries a Gson JsonObject. The UTF-8 body is
 * parsed with org.json, and the top-level code, plus the status and message inside the datas
 * object, are copied into the result. A code of 300 or 302 then stores a token or prompts a login
 * before the payload is converted. Only a code that is 200 after that step gets a data value.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class JsonResultDeserializer : ResponseDeserializable<ApiResult<JsonObject>> {
    override fun deserialize(response: Response): ApiResult<JsonObject> {
        val json = JSONObject(response.data.toString(Charsets.UTF_8))
        val data = when {
            // Each lookup calls has() first, so an absent key yields null instead of the
            // JSONException that the get methods throw.
            json.has("datas") -> json
            else -> null
        }?.getJSONObject("datas")
        val result = ApiResult<JsonObject>()

        result.code = when {
            json.has("code") -> json
            else -> null
        }?.getInt("code")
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
                result.errorMessage = when {
                    json.has("jwt_update") -> json
                    else -> null
                }?.getString("jwt_update")
                result.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                // Rewriting the code to 200 lets the payload conversion below run, so a 300
                // response that carries a token still returns its datas.
                result.code = 200
            }
            // the user has to log in again
            302 -> {
                // The login check is launched on the main dispatcher without waiting, so
                // deserialize returns the 302 result at once.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && JsonObject::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(data.toString(), JsonObject::class.java)
        }

        return result
    }
}
