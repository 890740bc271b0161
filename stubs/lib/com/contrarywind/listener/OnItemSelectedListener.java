// Stand-in for the wheelview library's selection listener (com.contrarywind is not served by the registry).
package com.contrarywind.listener;

/**
 * Called when a drag of a WheelView settles on an item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
