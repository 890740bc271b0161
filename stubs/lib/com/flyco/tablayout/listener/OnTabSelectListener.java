// Stand-in for FlycoTabLayout's tab listener (com.flyco.tablayout is not served by the registry), written from the
// app's calls.
package com.flyco.tablayout.listener;

/**
 * Told when a tab is tapped: onTabSelect for another tab than the current one, onTabReselect for the current one.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
