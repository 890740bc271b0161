/*
 * Accepts a string only when it contains at least one digit and one letter and consists solely of
 * ASCII letters and digits; blank input returns false.
 */
package app.pay

/**
 *验证是否为数字加字母组合
 */
object AlphanumericChecker {
    fun isAlphanumeric(input: String): Boolean {
        if (input.isBlank()) return false

        var hasDigit = false
        var hasLetter = false

        for (index in input.indices) {
            when {
                input[index].isDigit() -> hasDigit = true
                input[index].isLetter() -> hasLetter = true
            }

            // The regex runs only after both kinds are seen, so "abc" or "123" returns false
            // without it.
            if (hasDigit && hasLetter) {
                val regex = """^[a-zA-Z0-9]+$""".toRegex()
                return regex.matches(input)
            }
        }
        return false
    }
}
