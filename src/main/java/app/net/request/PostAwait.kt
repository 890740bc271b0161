/*
 * Awaits the request without blocking, returning the response together with the parsed result.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult

suspend fun <T : Any> postAwait(request: Request, des: Deserializable<T>) =
    request.awaitResponseResult(des)
