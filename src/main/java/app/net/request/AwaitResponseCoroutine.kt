package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * 挂起等待 Fuel 请求的响应结果。
 */
suspend fun <T : Any> awaitResponseCoroutine(
    request: Request,
    deserializable: Deserializable<T>
) = request.awaitResponseResult(deserializable)
