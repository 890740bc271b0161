/*
 * Applied as a function to a TimePickerBuilder, limits picking to year and month between startCal
 * and endCal, preselecting endCal.
 */
package com.quadera.shangjia.activity.user.wallet

import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class DateRangeConfig(private val startCal: Calendar, private val endCal: Calendar) : (TimePickerBuilder) -> Unit {

    override fun invoke(builder: TimePickerBuilder) {
        with(builder) {
            setType(booleanArrayOf(true, true, false, false, false, false))
            setRangDate(startCal, endCal)
            setDate(endCal)
        }
    }
}
