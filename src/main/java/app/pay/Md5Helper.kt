/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex: all 32 characters by default,
 * or characters 8 through 23 (16 characters) for any other size; returns an empty string if
 * hashing throws.
 */
package app.pay

import java.security.MessageDigest

/**
 *md5工具类
 */
object Md5Helper {
    fun hash(src: String, size: Int = 32): String {
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(src.toByteArray())
            val sb = StringBuffer()
            for (b in md5.digest()) {
                var value = (b.toInt() and 0xff).toString(16)
                // Bytes below 0x10 give one hex digit, for example 0x0a gives "a", which becomes
                // "0a".
                if (value.length < 2) {
                    value = "0$value"
                }
                sb.append(value)
            }
            var hexString = sb.toString()
            if (size != 32) {
                hexString = hexString.substring(8, 24)
            }
            return hexString
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
