/*
 * Uploads files to Qiniu storage in two steps. fetchToken asks the server for a QiNiuBean holding
 * a key prefix and an upload token. On failure it toasts any server message and returns null.
 * uploadFile then puts the file under a generated key on the IO dispatcher and returns that key,
 * or null if the response is not OK.
 */
package app.pay

import android.content.Context
import app.net.request.ServerApi
import app.util.formatDate
import app.util.toast
import com.quadera.shangjia.bean.QiNiuBean
import com.qiniu.android.storage.UploadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Date
import kotlin.random.Random

object QiniuUploader {

    suspend fun fetchToken(context: Context): QiNiuBean? {
        val result = ServerApi.getUploadInfo("1", false)
        val success = result.isSuccess
        if (!success) {
            val message = result.message
            if (null != message) {
                context.toast(message)
            }
            return null
        }
        return result.data
    }

    suspend fun uploadFile(bean: QiNiuBean, file: File): String? {
        return withContext(Dispatchers.IO) {
            val prefix = bean.prefix
            val token = bean.token
            // The key is the prefix, the formatted current date, an underscore and an eight-digit
            // random number, with a .jpg suffix whatever the file's type.
            val key = "$prefix${Date().formatDate()}_${Random.nextInt(10000000, 99999999)}.jpg"
            val response = uploadManager.syncPut(file, key, token, null)
            if (response.isOK) {
                key
            } else {
                null
            }
        }
    }

    /**
     * One shared UploadManager serves every upload.
     */
    private val uploadManager = UploadManager()
}
