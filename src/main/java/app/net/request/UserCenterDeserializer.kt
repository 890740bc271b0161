package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.UserCenterBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Turns a raw HTTP body into an ApiResult, reading code from the root object and status and
 * message from the nested "datas" object.
 */
class UserCenterDeserializer : ResponseDeserializable<ApiResult<UserCenterBean>> {

    override fun deserialize(response: Response): ApiResult<UserCenterBean> {
        val stringBody = String(response.data)
        val rootJsonObject = JSONObject(stringBody)
        // A missing "datas" leaves errorCode, message and data unset instead of throwing.
        val datasJObj =
            if (rootJsonObject.has("datas")) rootJsonObject.getJSONObject("datas") else null
        val result = ApiResult<UserCenterBean>()
        result.code = if (rootJsonObject.has("code")) rootJsonObject.getInt("code") else null
        result.errorCode = if (datasJObj != null && datasJObj.has("status")) datasJObj.getInt("status") else null
        result.message = if (datasJObj != null && datasJObj.has("message")) datasJObj.getString("message") else null

        when (result.code) {
            // Code 300 carries a refreshed token in "jwt_update". After the token is stored, the
            // code is rewritten to 200, so a 300 reply with "datas" is parsed into data just like
            // a 200.
            300 -> {
                result.errorMessage = if (rootJsonObject.has("jwt_update")) rootJsonObject.getString("jwt_update") else null
                result.errorMessage?.also {
                    UserRepository.updateToken(it)
                }
                result.code = 200
            }
            302 -> {
                // Code 302 schedules the login check on the main thread and returns at once, so
                // the result keeps code 302 and gets no data.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
        }

        if (result.code == 200 && UserCenterBean::class.java != Any::class.java) {
            // Only the "datas" object, not the whole root, is mapped onto UserCenterBean.
            result.data = GsonProvider.gson.fromJson(datasJObj.toString(), UserCenterBean::class.java)
        }
        return result
    }
}
