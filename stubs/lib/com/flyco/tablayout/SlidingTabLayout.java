// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout is not served by the registry), written from
// the app's calls.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable row of tabs for the pages of a ViewPager, titled by its adapter's page titles: tapping a tab
 * shows its page, and turning the pager moves the selection.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabsContainer;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new TabStrip(context, false);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTabsContainer.setOnTabClick(this::setCurrentTab);
    }

    public void setViewPager(ViewPager vp) {
        // A null vp gives a NullPointerException here; the library throws IllegalStateException
        // for it as for a missing adapter.
        if (vp.getAdapter() == null) {
            throw new IllegalStateException("setViewPager needs a ViewPager that has its adapter");
        }
        mViewPager = vp;
        PagerAdapter adapter = vp.getAdapter();
        CharSequence[] titles = new CharSequence[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = adapter.getPageTitle(i);
        }
        mTabsContainer.setTabs(titles, null, null);
        mTabsContainer.setCurrentTab(vp.getCurrentItem());
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabsContainer.setCurrentTab(position);
                if (mTabsContainer.getChildAt(position) != null) {
                    smoothScrollTo(mTabsContainer.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }

    public int getCurrentTab() {
        return mTabsContainer.getCurrentTab();
    }

    public void setCurrentTab(int currentTab) {
        mTabsContainer.setCurrentTab(currentTab);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(currentTab);
        }
    }
}
