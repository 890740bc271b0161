/*
 * Parses the JSON body into an ApiResult<OrderPriceBean>, taking "code" from the top level and
 * "status" and "message" from the nested "datas" object. Code 300 saves the "jwt_update" token and
 * then counts as 200; code 302 prompts login; only a final 200 maps "datas" into the bean with
 * Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.OrderPriceBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 价格信息解析
 */
class OrderPriceDeserializer : ResponseDeserializable<ApiResult<OrderPriceBean>> {
    override fun deserialize(response: Response): ApiResult<OrderPriceBean> {

        // JSONObject throws JSONException if the UTF-8 body is not a JSON object.
        val dataString = response.data.toString(Charsets.UTF_8)

        val responseJson = JSONObject(dataString)

        val returnDataJson = if(responseJson.has("datas")) responseJson else null

        // Null when "datas" is absent, which leaves errorCode and message null.
        val datasJson = returnDataJson?.getJSONObject("datas")

        val result: ApiResult<OrderPriceBean> = ApiResult()

        result.code = if (responseJson.has("code")) responseJson.getInt("code") else null

        result.errorCode = if(datasJson != null ) {
            if (datasJson.has("status")) datasJson.getInt("status") else null
        } else null

        result.message = if(datasJson != null ) {
            if (datasJson.has("message")) datasJson.getString("message") else null
        } else null

        when (result.code) {
            // 保存新的token(jwt_update),按成功处理
            300 -> {
                result.errorMessage = if (responseJson.has("jwt_update")) responseJson.getString("jwt_update") else null

                result.errorMessage?.let { UserRepository.instance.updateToken(it) }

                // Rewriting to 200 lets the success branch below parse data for this response.
                result.code = 200
            }

            // 要求登录
            302 -> {
                // UI work runs on the main dispatcher; this call returns at once, so the result
                // keeps code 302 and no data.
                GlobalScope.launch(Dispatchers.Main) { currentActivity?.ensureLoggedIn() }
            }
        }

        if (result.code == 200) {
            if (OrderPriceBean::class.java != Any::class.java) {
                result.data =
                        GsonProvider.gson.fromJson(datasJson.toString(), OrderPriceBean::class.java)
            }
        }

        return result
    }
}
