/*
 * Builds an ApiResult<LoginBean> from a login response, using the same rules as the ad home page
 * parser. The top-level "code" field sets the result code, and "datas" supplies status, message
 * and, on success, the bean. A 300 code saves the refreshed token and becomes 200, and a 302 code
 * triggers a login check on the main thread.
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

class LoginResponseDeserializer: ResponseDeserializable<ApiResult<LoginBean>> {
    override fun deserialize(response: Response): ApiResult<LoginBean> {
        // A body that is not valid JSON throws from the JSONObject constructor instead of
        // producing a null object.
        val json: JSONObject? = JSONObject(String(response.data))
        val datas = json?.run {
            if (has("datas")) getJSONObject("datas") else null
        }
        val apiResult = ApiResult<LoginBean>().apply {
            code = json?.run { if(has("code")) getInt("code") else null }
            errorCode = datas?.run { if(has("status")) getInt("status") else null }
            message = datas?.run { if (has("message")) getString("message") else null }
            when(code){
                // 300 carries a refreshed token in "jwt_update" and is then treated as success
                300 -> {
                    errorMessage = json?.run { if(has("jwt_update")) getString("jwt_update") else null }
                    errorMessage?.run { UserRepository.updateToken(this) }
                    // Rewriting the code to 200 lets the check below parse "datas" into a
                    // LoginBean.
                    code = 200
                }
                // The result is returned without waiting for this coroutine, and its data stays
                // null.
                302 -> GlobalScope.launch(Dispatchers.Main) {  currentActivity?.run { this.ensureLoggedIn() } }
            }
        }
        // For example, code 500 skips parsing and returns only the code, status and message.
        if(apiResult.code == 200 && LoginBean::class.java != Any::class.java)
            apiResult.data = GsonProvider.gson.fromJson(datas.toString(), LoginBean::class.java)
        return apiResult
    }
}
