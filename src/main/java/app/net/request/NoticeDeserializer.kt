/*
 * Turns a raw response body into an ApiResult<NoticeBean>: it parses the JSON, copies the
 * top-level code plus the status and message inside datas, then reacts to two codes. Code 300
 * hands the jwt_update string to UserRepository and is rewritten to 200; code 302 triggers a login
 * check. Only a final code of 200 has datas mapped into NoticeBean with Gson.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.NoticeBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 定义Response处理类,将正常请求的返回数据，包括包含错误码的，包括用户token过期的，
 * 都解析到ApiResult中
 */
class NoticeDeserializer : ResponseDeserializable<ApiResult<NoticeBean>> {
	override fun deserialize(response: Response): ApiResult<NoticeBean> {
		val json = String(response.data, Charsets.UTF_8)

		val jsonObject = JSONObject(json)
		val subJsonObject: JSONObject? = jsonObject.takeIf { it.has("datas") }?.getJSONObject("datas")

		val apiResult = ApiResult<NoticeBean>()
		apiResult.code = jsonObject.takeIf { it.has("code") }?.getInt("code")
		apiResult.errorCode = subJsonObject.takeIf { it?.has("status") == true }?.getInt("status")
		apiResult.message = subJsonObject.takeIf { it?.has("message") == true }?.getString("message")

		if (apiResult.code == 300) {
			apiResult.errorMessage = jsonObject.takeIf { it.has("jwt_update") }?.getString("jwt_update")
			apiResult.errorMessage?.apply { UserRepository.instance.updateToken(this) }
			apiResult.code = 200

		} else if (apiResult.code == 302) {
			// The login check is posted to the main thread and not awaited, so the result returns
			// at once with code 302 and no data.
			GlobalScope.launch(Dispatchers.Main) {
				currentActivity?.also { it.ensureLoggedIn() }
			}
		}

		if (apiResult.code == 200 && NoticeBean::class.java != Any::class.java)
			apiResult.data = GsonProvider.gson.fromJson(subJsonObject.toString(), NoticeBean::class.java)

		return apiResult
	}
}
