/*
 * Reads the common reply envelope into ApiResult<Any>: code from the top level, status and message
 * from datas. A 300 reply stores jwt_update as the new token and is promoted to 200. A 302 reply
 * triggers a login check on the main thread. The result is built in one pass and returned, and
 * nothing here waits for the login check.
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

class AnyEnvelopeDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {
        val content = String(response.data, Charsets.UTF_8)
        val jObj = JSONObject(content)
        // Absent keys give null fields. A body that is not a JSON object, or a datas that is not
        // an object, still throws.
        val datas = if (jObj.has("datas")) jObj else null
        // datas is the outer object when the key exists, so this reads the nested datas object,
        // not the envelope itself.
        val dJobj = datas?.getJSONObject("datas")
        // Example: {"code":300,"jwt_update":"t","datas":{"status":1,"message":"ok"}} gives code
        // 200, errorCode 1, message "ok" and errorMessage "t".
        val apiObj = ApiResult<Any>()
        // status is likewise the envelope or null, which makes the next getInt a null-safe read of
        // code.
        val status = if (jObj.has("code")) jObj else null
        apiObj.code = status?.getInt("code")
        // Status and message are read only from inside datas. A top-level status or message is
        // ignored.
        apiObj.errorCode = dJobj?.let {
            val eCodes = if (it.has("status")) it else null
            eCodes?.getInt("status")
        }
        apiObj.message = dJobj?.let {
            val messages = if (it.has("message")) it else null
            messages?.getString("message")
        }
        // 300: response carries a refreshed JWT; 302: user has to log in again
        apiObj.code?.let {
            when (it) {
                300 -> {
                    // jwt_update is read from the top level, beside code, not from datas.
                    val messages = if (jObj.has("jwt_update")) jObj else null
                    apiObj.errorMessage = messages?.getString("jwt_update")
                    apiObj.errorMessage?.let { newToken ->
                        UserRepository.updateToken(newToken)
                    }
                    // Rewritten to 200 so a refreshed-token reply counts as success. If jwt_update
                    // is absent, the stored token stays unchanged.
                    apiObj.code = 200
                }
                302 -> {
                    // The login check is posted to Main without waiting, and the result is
                    // returned with code still 302.
                    GlobalScope.launch(Dispatchers.Main) {
                        // currentActivity is read when the coroutine runs on Main, not when the
                        // reply is parsed. It is whichever activity is in front at that later
                        // moment.
                        val uCtx = currentActivity
                        uCtx?.ensureLoggedIn()
                    }
                }
                else -> Unit
            }
        }
        apiObj.code?.let {
            if (it == 200 && Any::class.java != Any::class.java) {
                apiObj.data = GsonProvider.gson.fromJson(dJobj.toString(), Any::class.java)
            }
        }
        return apiObj
    }
}
