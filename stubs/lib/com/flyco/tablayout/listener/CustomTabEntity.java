// Stand-in for FlycoTabLayout's tab entry (com.flyco.tablayout is not served by the registry), written from the
// app's calls.
package com.flyco.tablayout.listener;

import androidx.annotation.DrawableRes;

/**
 * One tab of a CommonTabLayout: its title, and its icons when selected and not (0: no icon).
 */
public interface CustomTabEntity {
    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
