/*
 * Turns a JSON response body into an ApiResult holding a MainNoticeBean. The top-level "code"
 * becomes the result code, while "status" and "message" are read from the "datas" object when
 * present. Code 302 schedules a login check on the main thread and returns early without data.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.MainNoticeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class NoticeResponseDeserializer : ResponseDeserializable<ApiResult<MainNoticeBean>> {

    override fun deserialize(response: Response): ApiResult<MainNoticeBean> {

        // The body is decoded as UTF-8, and a body that is not a JSON object makes the JSONObject
        // constructor throw.
        val jsonObject = JSONObject(response.data.toString(Charsets.UTF_8))

        val dataJson = if (jsonObject.has("datas")) jsonObject.getJSONObject("datas") else null

        val baseResult = ApiResult<MainNoticeBean>().apply {
            code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
            errorCode = if(dataJson!=null && dataJson.has("status")) dataJson.getInt("status") else null
            message =  if(dataJson!=null && dataJson.has("message")) dataJson.getString("message") else null
        }

        if (baseResult.code == 300) { // 刷新用户token
            // With code 300, the new token arrives in "jwt_update" and is saved through
            // UserRepository only when that key exists.
            baseResult.errorMessage =  if (jsonObject.has("jwt_update")) jsonObject.getString("jwt_update") else null
            baseResult.errorMessage?.let {
                UserRepository.updateToken(it)
            }
            // Rewriting the code to 200 lets the step below map "datas" just as it would on a
            // normal success.
            baseResult.code = 200
        } else if (baseResult.code == 302) {
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.let {
                    it.ensureLoggedIn()
                }
            }

            return baseResult
        }

        // 返回成功之后
        if (baseResult.code == 200 && MainNoticeBean::class.java != Any::class.java) {
            var json = dataJson.toString()
            baseResult.data = GsonProvider.gson.fromJson(json, MainNoticeBean::class.java)
        }

        return baseResult
    }
}
