/*
 * These are the same suspend-and-return-triple wrappers as awaitResponse and awaitTriple, under
 * different names. The extension form is inline with a reified type parameter, though its body
 * passes the deserializer through unchanged.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseResultOf
import com.github.kittinunf.fuel.core.awaitResponseResult

/**
 * Same delegation as awaitResponse. The request, response and Result come back together.
 */
suspend inline fun <reified T : Any> Request.awaitResponseResultOf(
        deserializable: Deserializable<T>
): ResponseResultOf<T> {
    return awaitResponseResult(deserializable)
}

/**
 * Returns Fuel's (request, response, result) triple.
 */
suspend fun <T : Any> awaitResponseTriple(request: Request, deserializable: Deserializable<T>) = request.awaitResponseResult(deserializable)
