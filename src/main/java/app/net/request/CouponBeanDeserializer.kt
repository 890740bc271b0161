/*
 * Maps a server reply onto ApiResult<CouponBean> in three steps. First it reads code from the top
 * level and status and message from datas. Then it handles the special codes: 300 saves the
 * refreshed token and reports 200, and 302 launches a login check on the main thread. Finally it
 * parses datas into a CouponBean when the code is 200. The login check runs against whichever
 * activity is current when the launched coroutine starts.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.CouponBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CouponBeanDeserializer() : ResponseDeserializable<ApiResult<CouponBean>> {
    override fun deserialize(response: Response): ApiResult<CouponBean> {
        val jsonData = response.data
        val strJson = String(jsonData)
        // A body that is not a JSON object, including an empty body, makes this throw
        // JSONException, so deserialize fails instead of returning a result.
        val oldJsonObject = JSONObject(strJson)
        val jsonObject = if (oldJsonObject.has("datas")) oldJsonObject.getJSONObject("datas") else null
        val apiResult = ApiResult<CouponBean>()
        apiResult.code = if (oldJsonObject.has("code")) oldJsonObject.getInt("code") else null
        // The code comes from the top level, while status and message come from inside "datas".
        apiResult.errorCode = if (jsonObject != null && jsonObject.has("status")) jsonObject.getInt("status") else null
        apiResult.message = if (jsonObject != null && jsonObject.has("message")) jsonObject.getString("message") else null

        // A null code, or any code other than 300 and 302, skips both branches and leaves the
        // result as read. For example, code 500 comes back as 500 with no data.
        when (apiResult.code) {
            300 -> {
                // Code 300 brings a new token in "jwt_update". It is stored, and the result
                // becomes 200 so the bean is still parsed. If the field is absent, the token stays
                // unchanged.
                val errorJson = if (oldJsonObject.has("jwt_update")) oldJsonObject else null
                apiResult.errorMessage = errorJson?.getString("jwt_update")
                apiResult.errorMessage?.let { UserRepository.instance.updateToken(it) }
                apiResult.code = 200
            }
            302 -> {
                // Code 302 starts login on the main thread without waiting, and returns the result
                // with code 302 and no data.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
        }

        if (apiResult.code == 200 && CouponBean::class.java != Any::class.java) {
            // Without "datas", this parses the text "null", which Gson turns into a null bean.
            val bean = GsonProvider.gson.fromJson(jsonObject.toString(), CouponBean::class.java)
            apiResult.data = bean
        }
        return apiResult
    }
}
