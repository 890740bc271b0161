/*
 * Parses the raw response body as JSON into an ApiResult<DataBean>, taking code from the root and
 * status and message from the "datas" object. Code 300 stores the root "jwt_update" string as the
 * new token through UserRepository and is then treated as 200. Code 302 starts a login check on
 * the main thread. Only a result whose code ends up 200 gets its data filled by Gson from "datas".
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.DataBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class DataResponseDeserializer : ResponseDeserializable<ApiResult<DataBean>> {

    override fun deserialize(response: Response): ApiResult<DataBean> {
        // 将整个 json 解析出来
        val rootJsonObject = JSONObject(String(response.data))

        // 根据 datas 的存在与否获取 data 字段的值
        var dataJsonObject: JSONObject? = null
        if (rootJsonObject.has("datas"))
            dataJsonObject = rootJsonObject.getJSONObject("datas")

        // 解析出来 ApiResult，然后具体的 data 通过解析后返回
        val apiResult = ApiResult<DataBean>()
        // If "code" is absent it stays null, so neither special case matches and data is never
        // parsed.
        apiResult.code = if (rootJsonObject.has("code")) rootJsonObject.getInt("code") else null
        apiResult.errorCode =
            if (dataJsonObject != null && dataJsonObject.has("status")) dataJsonObject.getInt("status") else null
        apiResult.message = if (dataJsonObject != null && dataJsonObject.has("message")) dataJsonObject.getString("message") else null


        // 根据相应的数据进行解析
        when (apiResult.code) {
            300 -> {
                //刷新token
                apiResult.errorMessage = if (rootJsonObject.has("jwt_update"))
                    rootJsonObject.getString("jwt_update") else null

                apiResult.errorMessage?.let {
                    UserRepository.instance.updateToken(it)
                }

                // Rewriting 300 to 200 lets the data parse below run for a token-refresh response.
                apiResult.code = 200
            }
            302 -> {
                // deserialize returns without waiting; the login check runs later on the main
                // dispatcher, and the result keeps code 302.
                GlobalScope.launch(Dispatchers.Main) {
                    currentActivity?.ensureLoggedIn()
                }
            }
            else -> {
            }
        }

        // 解析出来具体的 Data 实体类
        if (apiResult.code == 200 && DataBean::class.java != Any::class.java)
            apiResult.data = GsonProvider.gson.fromJson(dataJsonObject.toString(), DataBean::class.java)

        return apiResult
    }
}
