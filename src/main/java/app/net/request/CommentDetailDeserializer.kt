/*
 * Turns a Fuel response body into an ApiResult holding a CommentDetailBean, reading the top-level
 * "code" and the "status" and "message" fields inside "datas". Code 300 stores the token from
 * "jwt_update" and becomes 200, while 302 schedules a login check; only a final 200 gets "datas"
 * parsed with Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CommentDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CommentDetailDeserializer : ResponseDeserializable<ApiResult<CommentDetailBean>> {

    override fun deserialize(response: Response): ApiResult<CommentDetailBean> {
        val json = String(response.data)
        val jsonObject = JSONObject(json)
        val infoObject = if (jsonObject.has("datas")) jsonObject else null
        // When "datas" is absent this is null, so errorCode and message stay null too.
        val objectInfo = infoObject?.getJSONObject("datas")
        val result = ApiResult<CommentDetailBean>()

        val codeObject = if (jsonObject.has("code")) jsonObject else null
        result.code = codeObject?.getInt("code")
        result.errorCode = objectInfo?.let { if (it.has("status")) it else null }?.getInt("status")
        result.message = objectInfo?.let { if (it.has("message")) it else null }?.getString("message")

        when (result.code) {
            // 300: the server sent a refreshed token, treat the response as successful
            300 -> {
                val expiredObject = if (jsonObject.has("jwt_update")) jsonObject else null
                result.errorMessage = expiredObject?.getString("jwt_update")

                if (result.errorMessage != null) {
                    UserRepository.instance.updateToken(result.errorMessage!!)
                }

                // Rewriting to 200 lets the Gson step below fill data for token-refresh responses.
                result.code = 200
            }
            302 -> {
                // Runs later on the main dispatcher; deserialize returns without waiting, and the
                // code stays 302, so no data is parsed.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.also {
                        it.ensureLoggedIn()
                    }
                }
            }
        }

        if (result.code == 200 && CommentDetailBean::class != Any::class) {
            result.data = GsonProvider.gson.fromJson(objectInfo.toString(), CommentDetailBean::class.java)
        }

        return result
    }
}
