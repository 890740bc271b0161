/*
 * Builds an ApiResult<ThirdPayBean> from a response body by reading the top-level code and the
 * status and message nested under datas. A when block then handles the token-refresh code 300,
 * storing jwt_update and turning it into 200, and code 302, which starts a login check on the main
 * thread. Any result left at 200 gets datas deserialized into ThirdPayBean through the shared Gson
 * instance.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.ThirdPayBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 定义Response处理类,将正常请求的返回数据，包括包含错误码的，包括用户token过期的，
 * 都解析到ApiResult中
 */
class ThirdPayDeserializer : ResponseDeserializable<ApiResult<ThirdPayBean>> {
	override fun deserialize(response: Response): ApiResult<ThirdPayBean> {
		val json = String(response.data, Charsets.UTF_8)

		val jsonObject = JSONObject(json)
		// datas is optional; when it is absent, subJsonObject is null and errorCode and message
		// stay null.
		val subJsonObject: JSONObject? = jsonObject.takeIf { it.has("datas") }?.getJSONObject("datas")

		val apiResult = ApiResult<ThirdPayBean>()
		apiResult.code = jsonObject.takeIf { it.has("code") }?.getInt("code")
		apiResult.errorCode = subJsonObject.takeIf { it?.has("status") == true }?.getInt("status")
		apiResult.message = subJsonObject.takeIf { it?.has("message") == true }?.getString("message")

		when (apiResult.code) {
			300 -> {
				// The refreshed token is kept in errorMessage as well as passed to updateToken; if
				// jwt_update is missing, nothing is stored, yet the code still becomes 200.
				apiResult.errorMessage = jsonObject.takeIf { it.has("jwt_update") }?.getString("jwt_update")
				apiResult.errorMessage?.apply {
					UserRepository.instance.updateToken(this)
				}
				apiResult.code = 200
			}

			302 -> {
				GlobalScope.launch(Dispatchers.Main) {
					currentActivity?.also { it.ensureLoggedIn() }
				}
			}
		}

		// a refreshed token (code 300) is treated as success, so parse data after the switch
		if (apiResult.code == 200) {
			if (ThirdPayBean::class.java != Any::class.java) {
				apiResult.data = GsonProvider.gson.fromJson(subJsonObject.toString(), ThirdPayBean::class.java)
			}
		}

		return apiResult
	}
}
