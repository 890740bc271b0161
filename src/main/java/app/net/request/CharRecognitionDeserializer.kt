/*
 * Converts a Fuel HTTP response into an ApiResult<CharRecognition> by parsing the body as JSON,
 * copying the top-level code plus the status and message from the nested "datas" object. Code 300
 * stores a refreshed token and is rewritten to 200, and code 302 schedules a login check. Only a
 * final code of 200 has "datas" mapped to CharRecognition with Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CharRecognition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CharRecognitionDeserializer:ResponseDeserializable<ApiResult<CharRecognition>> {
    override fun deserialize(response: Response): ApiResult<CharRecognition> {
        val json = String(response.data)
        val jsonResponse = JSONObject(json)
        // A missing "datas" key leaves this null, so errorCode and message also stay null.
        val datas = jsonResponse.takeIf { it.has("datas") }?.getJSONObject("datas")
        val data = ApiResult<CharRecognition>()
        data.code = jsonResponse.takeIf { it.has("code") }?.getInt("code")
        data.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        data.message = datas?.takeIf { it.has("message") }?.getString("message")
        when (data.code) {
            // 300: the server sent an updated token; store it and treat the reply as a success
            300 -> {
                // The refreshed token goes into errorMessage, and updateToken runs only when
                // "jwt_update" exists.
                data.errorMessage = jsonResponse.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                data.errorMessage?.let { UserRepository.instance.updateToken(it) }
                data.code = 200
            }
            // 302: run the login check on the main thread
            302 -> {
                // The login check runs later, so deserialize returns at once with code still 302
                // and no parsed data.
                GlobalScope.launch(Dispatchers.Main){
                    currentActivity?.apply { ensureLoggedIn() }
                }
            }
        }

        if(data.code == 200 && CharRecognition::class.java!= Any::class.java){
            // This runs for a direct 200 and also for a 300 rewritten to 200 above.
            data.data = GsonProvider.gson.fromJson(datas.toString() ,CharRecognition::class.java)
        }
        return data
    }
}
