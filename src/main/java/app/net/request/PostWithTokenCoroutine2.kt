package app.net.request

import app.data.repo.UserRepository
import app.util.UiUtils
import app.util.logMessage
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 携带token的post请求方式，使用协程方式
 */

suspend fun PostWithTokenCoroutine2(
    showLoading: Boolean,
    params: HashMap<String, String>?,
    url: String
): ApiResult<Any> {
    // The dialog is only shown and dismissed when showLoading is true, and nothing happens if no
    // activity is current.
    if (showLoading)
        UiUtils.currentActivity()?.showLoadingDialog()
    val token = UserRepository.instance.getUser().token
    val response = withContext(Dispatchers.IO) {
        val hashMap = HashMap<String, String>()
        hashMap["APPID"] = "100022"
        // A null token is sent as an empty string, so TOKEN is always in the body.
        hashMap["TOKEN"] = token ?: ""
        // Caller params are added after APPID and TOKEN, so a caller key with either name replaces
        // the default.
        params?.run {
            hashMap.putAll(this)
        }
        val httpRequest = Fuel.post(url).jsonBody(gson.toJson(hashMap))
        AwaitResponseCoroutine(httpRequest, JsonResponseDeserializer()).also {
            logMessage(it.first.headers.toString(), it.second.url.toString() + "[Header]")
            val requestBody = it.first.body.toByteArray().toString(charset = Charsets.UTF_8)
            // 日志中隐藏token
            logMessage(
                if (token.isNullOrEmpty()) requestBody else requestBody.replace(token, "***"),
                it.second.url.toString() + "[Request]"
            )
            logMessage(it.second.data.toString(charset = Charsets.UTF_8), it.second.url.toString() + "[Response]")
        }
    }
    if (showLoading)
        UiUtils.currentActivity()?.dismissLoadingDialog()
    return ResultMapper.toApiResult(response)
}
