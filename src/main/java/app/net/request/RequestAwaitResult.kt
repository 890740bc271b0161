/*
 * Suspending helper that runs Fuel's awaitResponseResult on the IO dispatcher and returns its
 * request, response and result triple unchanged.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程发送请求，返回请求、响应与结果
 */
suspend fun <T : Any> Request.awaitResult(
    deserializable: Deserializable<T>
): Triple<Request, Response, Result<T, FuelError>> {
    // withContext suspends the caller until the response is read, so the deserializer also runs on
    // IO.
    return withContext(Dispatchers.IO) {
        awaitResponseResult(deserializable)
    }
}
