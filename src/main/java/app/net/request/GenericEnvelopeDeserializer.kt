/*
 * Turns any reply into an ApiResult<Any> that holds the envelope's code, datas.status and
 * datas.message, with no typed payload. It also applies the envelope's app-wide side effects. A
 * 300 reply stores the refreshed token through UserRepository and is reported as 200. A 302 reply
 * schedules a login check on the main thread, while the result keeps code 302.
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

class GenericEnvelopeDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        val json = String(response.data)
        // inner data
        val rootObj = JSONObject(json)
        // A body without "datas" leaves dataObj null, so errorCode and message stay null. A body
        // that is not a JSON object makes JSONObject throw.
        val dataObj = rootObj.takeIf { it.has("datas") }?.getJSONObject("datas")

        val result = ApiResult<Any>()
        // A code that is present but not numeric throws JSONException rather than yielding null.
        // So does a datas value that is not an object, read above.
        result.code = rootObj.takeIf { it.has("code") }?.getInt("code")
        result.errorCode = dataObj?.takeIf { it.has("status") }?.getInt("status")
        result.message = dataObj?.takeIf { it.has("message") }?.getString("message")



        when (result.code) {
            300 -> {
                // The refreshed token arrives in jwt_update and is stored, so later requests send
                // it as TOKEN.
                result.errorMessage = rootObj.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                // updateToken is called only when jwt_update is present. Without it, the stored
                // token stays as it was and errorMessage is null.
                result.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }
                result.code = 200 //token超时，处理成功后，返回成功
            }
            302 ->{
                // deserialize cannot suspend, so the login check is launched and the 302 result is
                // returned at once.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && Any::class.java != Any::class.java) {
            result.data = GsonProvider.gson.fromJson(dataObj.toString(), Any::class.java)
        }
        return result
    }
}
