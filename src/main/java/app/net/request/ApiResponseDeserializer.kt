package app.net.request

import app.data.repo.UserRepository
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Parses the server's JSON envelope into an ApiResult. A body that is not a JSON object makes
 * JSONObject throw.
 */
class ApiResponseDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        val responseString = String(response.data)
        val resultJson = JSONObject(responseString)
        // Without "datas", errorCode and message stay null instead of failing.
        val datasJson = if (resultJson.has("datas")) resultJson.getJSONObject("datas") else null
        val res = ApiResult<Any>()
        res.code = if (resultJson.has("code")) resultJson.getInt("code") else null
        res.errorCode = if (datasJson != null && datasJson.has("status")) datasJson.getInt("status") else null
        res.message = if (datasJson != null && datasJson.has("message")) datasJson.getString("message") else null
        when (res.code) {
            // The server sent a refreshed token: store it and treat the call as successful
            300 -> {
                // The refreshed token travels in errorMessage. If jwt_update is absent, nothing is
                // stored but the code still becomes 200.
                res.errorMessage = if (resultJson.has("jwt_update")) resultJson.getString("jwt_update") else null
                if (res.errorMessage != null) {
                    UserRepository.instance.updateToken(res.errorMessage!!)
                }
                res.code = 200
            }
            // The session is no longer valid: ask for a new login on the main thread
            302 -> {
                // This returns at once without waiting for the login prompt. The code stays 302.
                GlobalScope.launch(Dispatchers.Main) {
                    reauthActivity()
                }
            }
        }
        // Never true for Any, so the data stays unset
        if (res.code == 200 && Any::class.java != Any::class.java) {
            res.data = GsonProvider.gson.fromJson(datasJson.toString(), Any::class.java)
        }
        return res
    }

}
