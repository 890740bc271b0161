/*
 * Builds an ApiResult from a notice-detail JSON body: the top-level code, plus status and message
 * from the "datas" object. Code 300 stores a refreshed token and counts as 200, code 302 starts a
 * login check, and only code 200 has "datas" parsed by Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.NoticeDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class NoticeDetailDeserializer : ResponseDeserializable<ApiResult<NoticeDetailBean>> {
    override fun deserialize(response: Response): ApiResult<NoticeDetailBean> {
        val content = String(response.data, Charsets.UTF_8)
        val jsonObject = JSONObject(content)
        val dataObj = if (jsonObject.has("datas"))
            jsonObject.getJSONObject("datas") else null

        val apiResult = ApiResult<NoticeDetailBean>()
        //请求code, 非HTTP响应code
        apiResult.code = if (jsonObject.has("code")) jsonObject.getInt("code") else null
        //错误码
        apiResult.errorCode = if (dataObj != null && dataObj.has("status")) dataObj.getInt("status") else null
        apiResult.message = if (dataObj != null && dataObj.has("message"))  dataObj.getString("message") else null

        if (apiResult.code == 300) {
            // Without a jwt_update key no token is stored, yet the code still becomes 200, so the
            // data below is parsed.
            val hasHeaderObj = if (jsonObject.has("jwt_update")) jsonObject else null
            apiResult.errorMessage = hasHeaderObj?.getString("jwt_update")
            apiResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
            apiResult.code = 200
        } else if (apiResult.code == 302) {
            // The login check runs later on the main dispatcher; deserialize returns at once with
            // code 302 and no data.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        if (apiResult.code == 200 && NoticeDetailBean::class.java != Any::class.java) {
            // If "datas" was absent, the text is "null", so Gson leaves data null.
            apiResult.data = GsonProvider.gson.fromJson("$dataObj", NoticeDetailBean::class.java)
        }
        return apiResult
    }
}
