/*
 * Parses a Fuel response body into an ApiResult of SettingInfoBean, taking code from the JSON root
 * and status and message from its datas object. Code 300 saves a new token and counts as success;
 * code 302 triggers the login check.
 */
package app.net.request

import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.SettingInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class SettingResponseDeserializer :
  ResponseDeserializable<ApiResult<SettingInfoBean>> {
  override fun deserialize(response: Response) = ApiResult<SettingInfoBean>().apply {
    val content = response.data.toString(Charsets.UTF_8)
    var json: JSONObject? = JSONObject(content)
    val datastr = json?.takeIf { it.has("datas") }
    val data = datastr?.getJSONObject("datas")
    // Absent keys leave fields null rather than throwing.
    this.code = json?.takeIf { it.has("code") }?.getInt("code")
    this.errorCode = data?.takeIf { it.has("status") }?.getInt("status")
    this.message = data?.takeIf { it.has("message") }?.getString("message")
    when (this.code) {
      300 -> {//保存jwt_update中的新token
        this.errorMessage = json?.takeIf { it.has("jwt_update") }?.getString("jwt_update")
        this.errorMessage?.let { UserRepository.instance.updateToken(it) }
        // Rewriting to 200 lets the step below parse datas.
        this.code = 200
      }
      302 -> {
        // Fires without waiting; the result keeps code 302, so data stays null.
        GlobalScope.launch(Dispatchers.Main) {
          currentActivity?.let { it.ensureLoggedIn() }
        }

      }
    }
    if (this.code == 200) this.data =
      GsonProvider.gson.fromJson(data.toString(), SettingInfoBean::class.java)
  }
}
