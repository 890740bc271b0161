/*
 * Parses a Fuel response in the same way as ApiResultDeserializer, with the same 300 token update
 * and 302 login check. On code 200 it also maps the datas object with Gson into a QiNiuBean.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.quadera.shangjia.bean.QiNiuBean
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class QiNiuResultDeserializer : ResponseDeserializable<ApiResult<QiNiuBean>> {
    override fun deserialize(response: Response): ApiResult<QiNiuBean> {
        val json: String = String(response.data)
        val root = JSONObject(json)
        var datas =  (if (root.has("datas")) root  else null)?.getJSONObject("datas")
        val apiResult = ApiResult<QiNiuBean>()
        apiResult.code =  (if (root.has("code")) root  else null)?.getInt("code")
        apiResult.errorCode =  (if (datas?.has("status")==true) datas  else null)?.getInt("status")
        apiResult.message = (if (datas?.has("message")==true) datas  else null)?.getString("message")

        // 300 carries a refreshed token and is then treated as success
        if (apiResult.code ==300){
            apiResult.errorMessage = (if (root.has("jwt_update")) root else null)?.getString("jwt_update")
            apiResult.errorMessage?.let { UserRepository.instance.updateToken(it)}
            apiResult.code = 200
        }  else if (apiResult.code ==302){
            // The 302 result is returned at once with data null, while the login check runs later
            // on Main.
            GlobalScope.launch(Dispatchers.Main) {
                currentActivity?.ensureLoggedIn()
            }
        }

        // Only 200, including a 300 rewritten above, fills data; every other code leaves data
        // null.
        if (apiResult.code == 200 ){
            val type: Class<*> = QiNiuBean::class.java
            if (type!= Any::class.java){
                // When datas is null, toString gives "null", and Gson returns null for that input,
                // so data stays null.
                apiResult.data= GsonProvider.gson.fromJson(datas.toString(), QiNiuBean::class.java)
            }
        }
        return  apiResult
    }
}
