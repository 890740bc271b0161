// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout is not served by the registry), written from
// the app's calls.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Tabs of equal width, from a list of CustomTabEntity, not tied to a pager: tapping one selects it and tells
 * the OnTabSelectListener.
 */
public class CommonTabLayout extends FrameLayout {

    private final TabStrip mTabsContainer;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        // XML attributes such as tl_indicator_color or tl_textSelectColor are not read here,
        // unlike the library; the look is fixed by TabStrip.
        super(context, attrs);
        mTabsContainer = new TabStrip(context, true);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTabsContainer.setOnTabClick(position -> {
            if (position != mTabsContainer.getCurrentTab()) {
                mTabsContainer.setCurrentTab(position);
                if (mListener != null) {
                    mListener.onTabSelect(position);
                }
            } else if (mListener != null) {
                mListener.onTabReselect(position);
            }
        });
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        CharSequence[] titles = new CharSequence[tabEntitys.size()];
        int[] selectedIcons = new int[titles.length];
        int[] unselectedIcons = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabEntitys.get(i).getTabTitle();
            selectedIcons[i] = tabEntitys.get(i).getTabSelectedIcon();
            unselectedIcons[i] = tabEntitys.get(i).getTabUnselectedIcon();
        }
        mTabsContainer.setTabs(titles, selectedIcons, unselectedIcons);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }
}
