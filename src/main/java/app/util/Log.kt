/*
 * Logging extensions whose output function has an empty body, so every call here, including print
 * and printError, discards its message.
 */
package app.util

fun String?.printIfNotNull(
    tag: String = "Logger",
    level: LogLevel = LogLevel.INFO
) {
    this?.println(tag, level)
}

fun String.println(
    tag: String = "Logger",
    level: LogLevel = LogLevel.INFO
) {
    // 不做任何输出
}


fun String.print() = this.println()


fun String.printError() = this.println(level = LogLevel.ERROR)
