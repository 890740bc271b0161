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

/**
 * Turns a raw response into an ApiResult, using dataClass to pick the payload type or, when it is
 * Any, to skip payload parsing.
 */
class JsonResponseDeserializer<K>(private val dataClass: Class<K>) : ResponseDeserializable<ApiResult<K>> {

    override fun deserialize(response: Response): ApiResult<K> {
        // The body is decoded as UTF-8, and the JSONObject constructor throws if the text is not a
        // JSON object.
        val json = JSONObject(response.data.toString(Charsets.UTF_8))

        val resultJson = if (json.has("datas")) json.getJSONObject("datas") else null
        val result = ApiResult<K>()

        result.code = if (json.has("code")) json.getInt("code") else null

        // Status and message are read from inside "datas", so both stay null when that object is
        // missing.
        result.errorCode = if (resultJson?.has("status") == true) resultJson.getInt("status") else null

        result.message = if (resultJson?.has("message") == true) resultJson.getString("message") else null

        when (result.code) {
            // 300: the server sent a refreshed token; store it and treat the call as successful
            300 -> {
                result.errorMessage = if (json.has("jwt_update")) json.getString("jwt_update") else null
                result.errorMessage?.let { newToken ->
                    UserRepository.updateToken(newToken)
                }
                // Rewriting 300 to 200 lets the payload parse below run for a refreshed-token
                // reply.
                result.code = 200
            }

            302 -> {
                // Leaves code at 302, so no payload is parsed, and runs the login check later on
                // the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let { activity ->
                        activity.ensureLoggedIn()
                    }
                }
            }
        }

        // Only parse the payload when a concrete data type was requested
        if (result.code == 200 && dataClass != Any::class.java) {
            // If "datas" is missing, Kotlin's nullable toString passes the text "null" to Gson.
            result.data = GsonProvider.gson.fromJson(resultJson.toString(), dataClass)
        }

        return result
    }
}
