/*
 * Wraps a Realm write in begin, commit and cancel, so a block that throws never leaves the
 * transaction open.
 */
package app.data.repo

import io.realm.Realm

/**
 * Runs the block in a write transaction with this Realm as receiver and returns its value: committed
 * when the block returns, cancelled when it throws.
 */
inline fun <T> Realm.transaction(block: Realm.() -> T): T {
    beginTransaction()
    val result = try {
        block()
    } catch (e: Throwable) {
        cancelTransaction()
        throw e
    }
    commitTransaction()
    return result
}
