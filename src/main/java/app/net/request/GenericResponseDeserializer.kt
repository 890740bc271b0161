/*
 * Turns a raw Fuel HTTP response into an ApiResult by reading its UTF-8 body as JSON. It takes the
 * top-level "code" and, if present, the "status" and "message" of the "datas" object. Code 300
 * saves a refreshed token and is treated as 200. Code 302 schedules a login check on the main
 * thread.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.text.Charsets

class GenericResponseDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {

        val responseBodyString = response.data.toString(Charsets.UTF_8)

        // The JSONObject constructor throws JSONException when the body is not a JSON object, so
        // such a response fails deserialization.
        val responseJson = JSONObject(responseBodyString)
        val datas: JSONObject? = if (responseJson.has("datas")) {
            responseJson.getJSONObject("datas")
        } else null

        // Without a "code" key this stays null, so neither branch below runs and the result
        // carries a null code.
        var errorCode = if (responseJson.has("code")) responseJson.getInt("code") else null
        var newToken: String? = null
        var status: Int? = null
        var message: String? = null

        if (datas != null) {
            status = if (datas.has("status")) {
                datas.getInt("status")
            } else null

            message = if (datas.has("message")) {
                datas.getString("message")
            } else null
        }
        // Code 300 carries a refreshed token: store it and treat the call as successful
        if(errorCode == 300) {
            newToken = if (responseJson.has("jwt_update")) responseJson.getString("jwt_update") else null
            newToken?.let { UserRepository.instance.updateToken(it) }
            errorCode = 200
        }else if(errorCode == 302){
            // The check runs later on the main thread, and deserialize returns without waiting for
            // it; if no activity is current, nothing happens.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.let { it.ensureLoggedIn() }
            }
        }

        var newResult = ApiResult<Any>()
        newResult.apply {
            this.code = errorCode
            this.errorCode = status
            this.message = message
            this.errorMessage = newToken
        }
        // On success, unwrap datas into the typed payload
        if (errorCode == 200 && Any::class.java != Any::class.java) {
            newResult.data = GsonProvider.gson.fromJson<Any>(datas.toString(), Any::class.java)
        }

        return newResult
    }
}
