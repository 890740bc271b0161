// Stand-in for the wheelview library's ArrayWheelAdapter (com.contrarywind is not served by the registry), written
// from the app's calls.
package com.contrarywind.adapter;

import java.util.List;

/**
 * The items of a WheelView, from a list. A WheelView shows String.valueOf(getItem(index)).
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    public int getItemsCount() {
        return items.size();
    }
}
