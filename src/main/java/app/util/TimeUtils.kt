/*
 * Time helpers built on DurationUnit, whose millis value lets the Long operators convert amounts
 * to and from milliseconds. Formatting uses SimpleDateFormat with the default locale and a
 * ZoneOption zone, GMT8 by default.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

operator fun Long.div(value: DurationUnit) = this / value.millis

operator fun Long.times(value: DurationUnit) = this * value.millis

operator fun Long.rem(value: DurationUnit) = this % value.millis


fun Date.formatDate(pattern: String = "yyyyMMddHHmmss", timeZone: ZoneOption = ZoneOption.GMT8): String {
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone(timeZone.zoneId)
    return formatter.format(this)
}

/**
 * Converts to milliseconds first and then to whole minutes; integer division drops partial
 * minutes, and the result is narrowed to Int.
 */
fun Long.toMinutes(unit: DurationUnit = DurationUnit.MillSecond) = ((this * unit) / DurationUnit.Minute).toInt()


fun Long.formatMillis(pattern: String = "HH:mm:ss", timeZone: ZoneOption = ZoneOption.GMT8): String {
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone(timeZone.zoneId)
    // Values with fewer than 13 characters are read as seconds and scaled by 1000: 1234567890
    // becomes 1234567890000 ms, while a 13-digit value is used as is.
    return formatter.format(Date(this.takeIf { it.toString().length>=13 } ?: (this * 1000)))
}

/**
 * 将时长格式化为天、时、分、秒文本
 * @param sec String?   秒
 * @param min String?  分钟
 * @param hour String? 小时
 * @param day String?    天
 * @param ifZero Boolean 是否补零并显示为零的部分
 * @param unit DurationUnit 时间单位
 * @return String
 */
fun Long.formatDuration(
    sec: String?= null,
    min: String? = null,
    hour: String? = null,
    day: String? = null,
    ifZero: Boolean = true,
    unit: DurationUnit = DurationUnit.Second
): String {
    val result = StringBuilder()

    // Each part is taken modulo the next larger unit, so days are unbounded while hours, minutes
    // and seconds wrap.
    val millis = this*unit
    val dayResult = millis / DurationUnit.Day
    val hourResult = (millis % DurationUnit.Day)/DurationUnit.Hour
    val minResult = (millis % DurationUnit.Hour)/DurationUnit.Minute
    val secResult = (millis % DurationUnit.Minute)/DurationUnit.Second

    day?.also {
        // Only parts with a label are emitted. With ifZero, each part is zero-padded to two digits
        // even when it is zero; otherwise zero parts are skipped.
        if (ifZero) result.append("%02d".format(dayResult)).append(it) else if (dayResult > 0) result.append(dayResult).append(it)
    }
    hour?.also {
        if (ifZero) result.append("%02d".format(hourResult)).append(it) else if (hourResult > 0) result.append(hourResult).append(it)
    }
    min?.also {
        if (ifZero) result.append("%02d".format(minResult)).append(it) else if (minResult > 0) result.append(minResult).append(it)
    }
    sec?.also {
        if (ifZero) result.append("%02d".format(secResult)).append(it) else if (secResult > 0) result.append(secResult).append(it)
    }
    // If nothing was appended, this shows a lone 0 with the smallest label given. With no labels
    // at all, it returns just 0.
    if (result.isEmpty()) { //保底
        result.append(0).run {
            sec?.let { append(sec);return@run }
            min?.let { append(min);return@run }
            hour?.let { append(hour);return@run }
            day?.let { append(day) }
        }
    }
    return result.toString()
}
