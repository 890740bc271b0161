/*
 * Decodes a reply into an untyped ApiResult, with the same code handling as the typed decoders:
 * 300 stores jwt_update as the new token and becomes 200, and 302 starts relogin on the main
 * thread. The decoder holds no state of its own. The token lives in UserRepository, so a 300 reply
 * changes what later requests send.
 */
package app.net.request

import app.data.repo.UserRepository
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Maps the JSON envelope to ApiResult: code from the top level, status and message from datas.
 */
class ReloginResponseDeserializer :
    ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        // Decoded with the platform default charset.
        val responseJson = String(response.data)
        // Throws if the body is not a JSON object.
        val jsonObject = JSONObject(responseJson)
        val datas: JSONObject? =
            if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null
        val apiResult = ApiResult<Any>()
        // A missing code stays null and takes the else branch.
        val code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        apiResult.code = code
        // takeIf yields null when the key is absent, so status and message stay null instead of
        // getInt or getString throwing.
        apiResult.errorCode = datas?.takeIf { it.has("status") }?.getInt("status")
        apiResult.message = datas?.takeIf { it.has("message") }?.getString("message")
        when (code) {
            // 300: store the refreshed token and treat the response as a success
            300 -> {
                // Example: {"code":300,"jwt_update":"t"} with no datas ends with code 200,
                // errorMessage "t", and errorCode and message null.
                apiResult.errorMessage =
                    if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
                // Without jwt_update the stored token is left unchanged, yet code still becomes
                // 200.
                apiResult.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                apiResult.code = 200
            }
            302 -> {
                // Relogin runs later on the main thread and is not awaited, so this result keeps
                // code 302.
                GlobalScope.launch(Dispatchers.Main) {
                    // relogin does nothing if no activity is current when this block runs.
                    relogin()
                }
            }
            else -> {
            }
        }
        if (apiResult.code == 200 && Any::class.java != Any::class.java) {
            apiResult.data = GsonProvider.gson.fromJson(datas.toString(), Any::class.java)
        }
        return apiResult
    }
}
