/*
 * Suspending Fuel helper that forwards to awaitResponseResult with the given deserializer,
 * returning the response and parsed result together.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseResultOf
import com.github.kittinunf.fuel.core.awaitResponseResult

suspend inline fun <reified T : Any> Request.awaitGenerateOrder(
    deserializable: Deserializable<T>
): ResponseResultOf<T> {
    return awaitResponseResult(deserializable)
}
