/*
 * Builds an ApiResult for the ad home page from a Fuel response. The top-level "code" field sets
 * the result code, and the nested "datas" object supplies status and message. When the code ends
 * up as 200, Gson parses "datas" into the bean. A 300 code first saves the refreshed token and is
 * then treated as success.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.AdHomePageBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class AdHomePageDeserializer: ResponseDeserializable<ApiResult<AdHomePageBean>> {
    override fun deserialize(response: Response): ApiResult<AdHomePageBean> {
        // A body that is not a JSON object makes the JSONObject constructor throw, so json is
        // never actually null here.
        val json: JSONObject? = JSONObject(String(response.data))
        val datas = json?.run {
            if (has("datas")) getJSONObject("datas") else null
        }
        val apiResult = ApiResult<AdHomePageBean>().apply {
            code = json?.run { if(has("code")) getInt("code") else null }
            errorCode = datas?.run { if(has("status")) getInt("status") else null }
            message = datas?.run { if (has("message")) getString("message") else null }
            when(code){
                // 300 carries a refreshed token in "jwt_update" and is then treated as success
                300 -> {
                    // The refreshed token is kept in errorMessage as well as being handed to
                    // UserRepository.
                    errorMessage = json?.run { if(has("jwt_update")) getString("jwt_update") else null }
                    errorMessage?.run { UserRepository.updateToken(this) }
                    code = 200
                }
                // This only launches a main-thread coroutine, so the result returns at once with
                // data left null before the login check runs.
                302 -> GlobalScope.launch(Dispatchers.Main) {  currentActivity?.run { this.ensureLoggedIn() } }
            }
        }
        // Any code other than 200 or the rewritten 300 leaves data null.
        if(apiResult.code == 200 && AdHomePageBean::class.java != Any::class.java)
            apiResult.data = GsonProvider.gson.fromJson(datas.toString(), AdHomePageBean::class.java)
        return apiResult
    }
}
