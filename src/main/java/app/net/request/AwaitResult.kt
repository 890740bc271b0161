/*
 * Suspends until a Fuel request completes and hands back the request, the response and the parsed
 * result together.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.result.Result

/**
 * 挂起等待请求完成，返回 Request、Response 与解析结果
 */
suspend fun <T : Any> awaitResult(
    request: Request,
    deserializable: Deserializable<T>
): Triple<Request, Response, Result<T, FuelError>> {
    // Failures come back inside the returned Result as a FuelError, alongside the Response.
    return request.awaitResponseResult(deserializable)
}
