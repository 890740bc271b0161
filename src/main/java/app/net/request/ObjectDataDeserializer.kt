/*
 * Reads the reply envelope into ApiResult<Any>: code from the top level, and status and message
 * from datas, each null when its key is missing. A 300 reply stores jwt_update through
 * UserRepository and is then reported as 200. A 302 reply launches a login check on the main
 * thread and is returned with its code unchanged.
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

/**
 * Applies the same code, token and login handling as AddressResponseDeserializer, with Any as the
 * result type.
 */
class ObjectDataDeserializer : ResponseDeserializable<ApiResult<Any>> {
    override fun deserialize(response: Response): ApiResult<Any> {

        val data = String(response.data)
        // JSONObject throws JSONException when the body is not a JSON object.
        val root = JSONObject(data)
        // A datas value that is present but not an object makes getJSONObject throw JSONException.
        val datas = if (root.has("datas")) root.getJSONObject("datas") else null
        val apiResult = ApiResult<Any>()
        apiResult.code = if (root.has("code")) root.getInt("code") else null
        // Each lookup runs only when datas exists. For example, {"code":200} with no datas leaves
        // errorCode and message null.
        apiResult.errorCode = datas?.let { if (it.has("status")) it.getInt("status") else null }
        apiResult.message = datas?.let { if (it.has("message")) it.getString("message") else null }
        // A missing code is null and matches neither branch, so the result is returned as read.
        when(apiResult.code){
            // 300: store the refreshed token and treat the response as a success
            300->{
                // The refreshed token travels in errorMessage and is stored only when "jwt_update"
                // is present.
                apiResult.errorMessage = if (root.has("jwt_update")) root.getString("jwt_update") else null
                apiResult.errorMessage?.let {
                    UserRepository.updateToken(it)
                }
                // Callers see a 300 response as 200.
                apiResult.code = 200
            }
            // 302: ask for a new login on the main thread
            302->{
                // The prompt is posted to Main without waiting, and the result keeps code 302.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.apply {
                        this.ensureLoggedIn()
                    }
                }
            }
        }
        if (apiResult.code == 200&&Any::class.java != Any::class.java) {
            apiResult.data =
                GsonProvider.gson.fromJson("$datas", Any::class.java)
        }
        return apiResult
    }
}
