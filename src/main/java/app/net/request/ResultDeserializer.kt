/*
 * Turns a raw response body into an ApiResult by reading the top-level code, plus the status and
 * message inside the datas object; each field stays null when its key is absent. Code 300 means
 * the server sent a new token: it is saved through UserRepository and the result is rewritten to
 * 200. Code 302 starts a login check on the current activity, run on the main thread.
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

class ResultDeserializer : ResponseDeserializable<ApiResult<Any>> {

    override fun deserialize(response: Response): ApiResult<Any> {
        val data = String(response.data)
        // A body that is not a JSON object makes the JSONObject constructor throw, so deserialize
        // fails instead of returning a result.
        val objectResult = JSONObject(data)
        val datas = if (objectResult.has("datas")) {
            objectResult.getJSONObject("datas")
        } else null
        val result: ApiResult<Any> = ApiResult()
        result.code = if (objectResult.has("code")) {
            objectResult.getInt("code")
        } else null
        result.errorCode = if (datas?.has("status") == true)
            datas.getInt("status")
        else null
        result.message = if (datas?.has("message") == true)
            datas.getString("message")
        else null
        when (result.code) {
            300 -> {
                //更新token
                result.errorMessage = if (objectResult.has("jwt_update")) {
                    objectResult.getString("jwt_update")
                } else null
                // The token is saved only when jwt_update is present, but the code becomes 200
                // either way.
                result.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                result.code = 200
            }
            302 -> {
                // The launch is not awaited, so the result returns with code 302 before the login
                // check runs.
                GlobalScope.launch(Dispatchers.Main) {
                    val activity = currentActivity
                    if (activity != null) {
                        activity.ensureLoggedIn()
                    }
                }
            }
        }

        // The payload is only parsed for a concrete result type; for Any it stays unset
        if (result.code == 200 && Any::class.java != Any::class.java) {
                result.data = GsonProvider.gson.fromJson(datas.toString(), Any::class.java)
        }
        return result
    }
}
