/*
 * Turns a raw HTTP body into an ApiResult holding a ThirdPayBean. The top-level code decides the
 * outcome, while status and message come from the nested datas object. A missing key leaves its
 * field null instead of throwing. Data is parsed only when the code ends up as 200.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ThirdPayBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ThirdPayResponseParser : ResponseDeserializable<ApiResult<ThirdPayBean>> {
    override fun deserialize(response: Response): ApiResult<ThirdPayBean> {
        // A body that is not a JSON object throws JSONException out of deserialize.
        val json: JSONObject = JSONObject(String(response.data))
        val datas = json.takeIf { it.has("datas") }?.getJSONObject("datas")

        val result = ApiResult<ThirdPayBean>()
        result.code = json.takeIf { it.has("code") }?.getInt("code")
        result.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        result.message = datas?.takeIf { it.has("message") }?.getString("message")

        when (result.code) {
            // 300: the server sent a refreshed token; store it and treat the call as successful
            300 -> {
                // errorMessage is reused here to carry the token text.
                result.errorMessage = json.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                result.errorMessage?.let { UserRepository.updateToken(it) }
                result.code = 200
            }
            // Runs the login check on the main thread without waiting for it. The result keeps
            // code 302 and gets no data.
            302 -> GlobalScope.launch(Dispatchers.Main) { currentActivity?.ensureLoggedIn() }
        }

        if (result.code == 200 && ThirdPayBean::class.java != Any::class.java) {
            // Reached for a server 200 or a 300 rewritten above. If datas is missing, Gson is
            // handed the text "null".
            result.data = GsonProvider.gson.fromJson(datas.toString(), ThirdPayBean::class.java)
        }

        return result
    }
}
