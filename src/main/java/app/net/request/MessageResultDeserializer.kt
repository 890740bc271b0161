/*
 * Builds an ApiResult of MessageBean from a response body. It uses the same steps: root code, then
 * status and message inside "datas". Code 300 saves the token from "jwt_update" and counts as 200.
 * Code 302 asks the current activity to ensureLoggedIn. Gson fills data only at 200.
 */
package app.net.request

import app.util.currentActivity
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.MessageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class MessageResultDeserializer : ResponseDeserializable<ApiResult<MessageBean?>> {
    override fun deserialize(response: Response): ApiResult<MessageBean?> {
        val responseString = String(response.data)
        val root = responseString.let { JSONObject(it) }
        val datas = root.takeIf { it.has("datas") }?.getJSONObject("datas")

        val parsed = run {
            ApiResult<MessageBean?>().apply {
                // getInt throws if "code" is present but not convertible to an int. A missing key
                // leaves code null, which matches no branch below.
                code = root.takeIf { it.has("code") }?.getInt("code")
                errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
                message = datas?.takeIf { it.has("message") }?.getString("message")
            }
        }

        when (parsed.code) {
            // 300 carries a refreshed token and is then treated as success
            300 -> {
                parsed.errorMessage = root.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                parsed.errorMessage?.let { UserRepository.instance.updateToken(it) }
                // This rewrite must come before the 200 check below, or a token refresh response
                // would return without data.
                parsed.code = 200
            }
            302 -> {
                // GlobalScope is used with no awaiting, so the login check runs later on the main
                // thread, and only if currentActivity is non-null.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.let { it.ensureLoggedIn() }
                }
            }
            else -> {}
        }

        if (parsed.code == 200) {
            if (MessageBean::class.java != Any::class.java) {
                // A null datas is turned into the text "null", which Gson maps to a null
                // MessageBean.
                parsed.data = GsonProvider.gson.fromJson(datas.toString(), MessageBean::class.java)
            }
        }
        return parsed
    }
}
