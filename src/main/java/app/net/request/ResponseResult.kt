/*
 * Suspending wrapper that runs Fuel's awaitResponseResult with the given deserializer on the IO
 * dispatcher, keeping the caller's thread unblocked.
 */
package app.net.request

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.awaitResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend inline fun <T : Any> Request.responseResult(deserializable: Deserializable<T>) =
        withContext(Dispatchers.IO) { awaitResponseResult(deserializable) }
