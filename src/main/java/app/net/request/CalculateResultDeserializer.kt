/*
 * Parses a response body into an ApiResult of CalculateResultBean. It reads code from the root
 * object and status and message from "datas". Code 300 stores the "jwt_update" token and becomes
 * 200. Code 302 triggers ensureLoggedIn. Only a final code of 200 gets data.
 */
package app.net.request

import app.util.currentActivity
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CalculateResultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CalculateResultDeserializer : ResponseDeserializable<ApiResult<CalculateResultBean?>> {
    override fun deserialize(response: Response): ApiResult<CalculateResultBean?> {
        val responseString = String(response.data)
        // JSONObject throws JSONException when the body is not a JSON object, so a malformed body
        // fails the whole deserialize call.
        val root = responseString.let { JSONObject(it) }
        val datas = root.takeIf { it.has("datas") }?.getJSONObject("datas")

        val parsed = run {
            ApiResult<CalculateResultBean?>().apply {
                code = root.takeIf { it.has("code") }?.getInt("code")
                errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
                message = datas?.takeIf { it.has("message") }?.getString("message")
            }
        }

        // Example: code 300 with jwt_update "t" saves "t" and leaves code 200, so data is parsed.
        // Code 302 stays 302, and data stays null.
        when (parsed.code) {
            // 300 carries a refreshed token and is then treated as success
            300 -> {
                parsed.errorMessage = root.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                parsed.errorMessage?.let { UserRepository.instance.updateToken(it) }
                parsed.code = 200
            }
            302 -> {
                // The launch is not awaited, so this method returns the 302 result before
                // ensureLoggedIn runs on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let { it.ensureLoggedIn() }
                }
            }
            else -> {}
        }

        if (parsed.code == 200) {
            if (CalculateResultBean::class.java != Any::class.java) {
                // If "datas" is absent, datas.toString() yields "null", and Gson then returns null
                // for data.
                parsed.data = GsonProvider.gson.fromJson(datas.toString(), CalculateResultBean::class.java)
            }
        }
        return parsed
    }
}
