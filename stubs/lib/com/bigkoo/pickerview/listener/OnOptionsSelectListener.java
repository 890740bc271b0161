// Stand-in for Android-PickerView's options listener (com.bigkoo.pickerview is not served by the registry),
// written from the app's calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Receives the positions chosen in an OptionsPickerView when its submit button is pressed (0 for wheels it
 * doesn't have).
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
