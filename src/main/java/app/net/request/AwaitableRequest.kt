/*
 * Pairs a Fuel request with the deserializer for its reply. A later caller can then run it by
 * suspending in await, without knowing which parser the body needs.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

class AwaitableRequest<T : Any>(
    private val request: Request,
    private val deserializable: Deserializable<T>
) {
    /**
     * Failures come back inside the returned triple's result instead of being thrown.
     */
    suspend fun await() = request.awaitResponseResult(deserializable)
}
