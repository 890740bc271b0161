/*
 * Turns a Fuel response body into an ApiResult holding a VersionBean. Codes 300 and 302 first
 * refresh the token or check login, and only a final code of 200 gets its payload parsed.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.VersionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class VersionResponseDeserializer : ResponseDeserializable<ApiResult<VersionBean>> {

    override fun deserialize(response: Response): ApiResult<VersionBean> {

        val source = String(response.data)

        val jb = JSONObject(source)

        // A missing "datas" object leaves this null, so errorCode and message stay null.
        val datas = jb.takeIf { it.has("datas") }?.getJSONObject("datas")

        val result = ApiResult<VersionBean>()
        result.code = jb.takeIf { it.has("code") }?.getInt("code")
        result.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        result.message = datas?.takeIf { it.has("message") }?.getString("message")

        when (result.code) {
            300 -> {
                // For code 300, the new token comes in "jwt_update" and is saved, then the code
                // becomes 200 so the payload below is still parsed.
                result.errorMessage = jb.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                if (result.errorMessage != null) {
                    UserRepository.instance.updateToken(result.errorMessage!!)
                }
                result.code = 200
            }

            302 -> {
                // Runs on the main dispatcher because ensureLoggedIn acts on an activity, and the
                // code stays 302, so no data is parsed.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && VersionBean::class.java != Any::class.java) {
            // Parses the JSON text of the "datas" object with the shared Gson instance.
            result.data = GsonProvider.gson.fromJson(
                    datas.toString(),
                    VersionBean::class.java
            )
        }

        return result
    }
}
