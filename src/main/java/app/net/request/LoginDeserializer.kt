/*
 * Turns a Fuel response body into an ApiResult holding a LoginBean, reading the top-level code and
 * the status and message inside the nested "datas" object. A code of 300 saves the jwt_update
 * token through UserRepository and is rewritten to 200, while 302 schedules a login check without
 * changing the code. Only a final code of 200 has "datas" parsed by Gson into data.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.LoginBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginDeserializer : ResponseDeserializable<ApiResult<LoginBean>> {
    override fun deserialize(response: Response): ApiResult<LoginBean> {
        val content = String(response.data)
        val rawResponse = JSONObject(content)
        // When "datas" is absent, datasJson is null, so errorCode and message stay null.
        val datasJson = if (rawResponse.has("datas")) rawResponse.getJSONObject("datas") else null

        val result = ApiResult<LoginBean>().apply {
            this.code = rawResponse.takeIf { it.has("code") }?.getInt("code")
            this.errorCode = datasJson?.takeIf { it.has("status") }?.getInt("status")
            this.message = datasJson?.takeIf { it.has("message") }?.getString("message")

            when (this.code) {
                // 300 carries an updated token and is then treated as success
                300 -> {
                    this.errorMessage = if (rawResponse.has("jwt_update")) rawResponse.getString("jwt_update") else null
                    this.errorMessage?.let { UserRepository.instance.updateToken(it) }
                    this.code = 200
                }
                // The launch returns at once, so the result is returned before the login check
                // runs on the main thread.
                302 -> GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }

            if (this.code == 200 && LoginBean::class.java != Any::class.java) {
                this.data = GsonProvider.gson.fromJson(datasJson.toString(), LoginBean::class.java)
            }
        }

        return result
    }
}
