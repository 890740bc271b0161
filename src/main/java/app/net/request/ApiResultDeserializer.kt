/*
 * Turns a Fuel response body into an ApiResult by parsing it as JSON. The code comes from the root
 * object, and status and message come from the nested datas object. Code 300 passes the jwt_update
 * string to UserRepository and is then rewritten to 200. Code 302 schedules a login check on the
 * current activity.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import app.auth.ensureLoggedIn
import app.data.repo.UserRepository
import app.util.currentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ApiResultDeserializer :ResponseDeserializable<ApiResult<Any>>{
   override fun deserialize(response: Response): ApiResult<Any> {
        val json: String = String(response.data)
        // JSONObject throws JSONException on a body that is not a JSON object; nothing here
        // catches it, so the exception leaves deserialize.
        val root = JSONObject(json)
        // datas stays null when the key is absent, and getJSONObject throws if the value is not an
        // object.
        var datas =  (if (root.has("datas")) root  else null)?.getJSONObject("datas")
        val apiResult = ApiResult<Any>()
       // A missing key leaves the field null instead of throwing; for example, the body
       // {"code":200} gives code 200 with errorCode and message null.
       apiResult.code =  (if (root.has("code")) root  else null)?.getInt("code")
         apiResult.errorCode =  (if (datas?.has("status")==true) datas  else null)?.getInt("status")
         apiResult.message = (if (datas?.has("message")==true) datas  else null)?.getString("message")
       // 300 carries a refreshed token and is then treated as success
       if (apiResult.code ==300){
           // The token is kept in errorMessage. If jwt_update is absent, no token is stored, but
           // the code still becomes 200.
           apiResult.errorMessage = (if (root.has("jwt_update")) root else null)?.getString("jwt_update")
           apiResult.errorMessage?.let { UserRepository.instance.updateToken(it)}
           apiResult.code = 200
       }  else if (apiResult.code ==302){
           // deserialize runs inside the post's IO context, so the login UI is launched on
           // Main. The result still returns code 302.
           GlobalScope.launch(Dispatchers.Main) {
               currentActivity?.ensureLoggedIn()
           }
       }

       if (apiResult.code == 200 ){
           val type: Class<*> = Any::class.java
           if (type!= Any::class.java){
               apiResult.data= GsonProvider.gson.fromJson(datas.toString(), Any::class.java)
           }
       }
       return  apiResult
    }
}
