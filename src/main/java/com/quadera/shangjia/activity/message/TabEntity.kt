/*
 * Adapts a plain title to the tab library's entity type and reports no icons, returning 0 for
 * both.
 */
package com.quadera.shangjia.activity.message

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
