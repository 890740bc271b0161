package com.quadera.shangjia.activity.user.wallet

import e.a.a.b.b
import java.util.Calendar

/**
 * Configuration applied to the builder given to DatePickerHelper; endCal goes to two of its calls.
 */
class DateRangeConfig(private val startCal: Calendar, private val endCal: Calendar) : (b) -> Unit {

    override fun invoke(builder: b) {
        with(builder) {
            q(booleanArrayOf(true, true, false, false, false, false))
            k(startCal, endCal)
            h(endCal)
        }
    }
}
