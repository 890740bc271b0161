/*
 * Turns a Fuel HTTP response body into an ApiResult holding a TransactionRecordBean. It reads the
 * top-level code, takes status and message from the "datas" object, and handles the token-refresh
 * and login codes. It maps "datas" with Gson only when the final code is 200.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.TransactionRecordBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.text.Charsets

class TransactionRecordDeserializer : ResponseDeserializable<ApiResult<TransactionRecordBean>> {
    override fun deserialize(response: Response): ApiResult<TransactionRecordBean> {
        val json = String(response.data, Charsets.UTF_8)
        // A body that is not a JSON object makes JSONObject throw here.
        val rootObject = JSONObject(json)
        // Without a "datas" key this is null, so errorCode, message and data stay unset.
        val datasObject = rootObject.takeIf { it.has("datas") }?.getJSONObject("datas")
        val apiResult = ApiResult<TransactionRecordBean>()

        apiResult.code = rootObject.takeIf { it.has("code") }?.getInt("code")
        apiResult.errorCode = datasObject?.takeIf { it.has("status") }?.getInt("status")
        apiResult.message = datasObject?.takeIf { it.has("message") }?.getString("message")

        when (apiResult.code) {
            // 300: the server sent a refreshed token; store it and treat the call as successful
            300 -> {
                apiResult.errorMessage = rootObject.takeIf { it.has("jwt_update") }?.getString("jwt_update")
                apiResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
                // Rewriting the code lets the data mapping below run for this response.
                apiResult.code = 200
            }
            // 302: re-check the login on the main thread
            302 -> GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        if (apiResult.code == 200 && TransactionRecordBean::class.java != Any::class.java) {
            // A missing "datas" becomes the text "null" here.
            apiResult.data = GsonProvider.gson.fromJson(datasObject.toString(), TransactionRecordBean::class.java)
        }

        return apiResult
    }
}
