/*
 * Turns the Fuel request triple into an ApiResult and reports problems as toasts on the current
 * activity, shown only when currentActivity is non-null. A successful parse returns the parsed
 * object itself, marked successful only for code 200 with errorCode 0 or null. A failure prints
 * the stack trace, shows a toast chosen by exception type and returns a new ApiResult filled by
 * handleError.
 */
package app.net.request

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.google.gson.JsonSyntaxException
import app.util.currentActivity
import app.util.toast
import java.net.SocketTimeoutException

object ApiResponseHandler {


    /**
     * An errorCode in this list only stops the message toast; it does not set success.
     */
    private val successCodes = arrayListOf(1,10000,20011,20001,20008)

    /**
     * With a non-null error the toast text is picked by the exception class; with a null error a
     * non-null message is shown as is.
     */
    private fun showError(error: FuelError?, message: String?){
        error?.let {
            when (it.exception) {
                is JsonSyntaxException -> {
                    currentActivity?.toast("数据解析异常")
                }
                is SocketTimeoutException -> {
                    currentActivity?.toast("网络连接超时")
                }
                else -> {
                    currentActivity?.toast("网络异常")
                }
            }
        }?:let {
            message?.let {
                currentActivity?.toast(message)
            }
        }
    }

    fun <T> unwrapResponse(result: Triple<Request,Response, Result<ApiResult<T>, FuelError>>): ApiResult<T>{

        return when(val apiResult = result.third) {
            is Result.Success -> {
                val data = apiResult.value
                //code为200且errorCode为0或空时标记成功，否则errorCode不在列表中时提示错误信息
                when(data.code) {
                    200 -> {
                        when (val errorCode = data.errorCode) {
                            // For example, code 200 with errorCode null gives success = true and
                            // no toast.
                            0, null -> data.apply {
                                success = true
                            }
                            else -> data.apply {
                                if (!successCodes.contains(errorCode)) {
                                    showError(null,data.message)
                                }
                            }
                        }
                    }
                    else -> data.apply {
                        if (!successCodes.contains(data.errorCode)) {
                            showError(null,data.message)
                        }
                    }
                }
            }
            is Result.Failure -> {
                val error = apiResult.error

                error.printStackTrace()
                showError(error,null)
                // A fresh result is built here because no parsed body exists on failure.
                val apiResult = ApiResult<T>().also {
                    it.handleError(error)
                }
                apiResult
            }
        }
    }
}
