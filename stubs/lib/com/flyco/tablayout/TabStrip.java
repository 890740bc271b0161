// Part of the stand-in for FlycoTabLayout (com.flyco.tablayout is not served by the registry): the row of tabs
// that CommonTabLayout and SlidingTabLayout show.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of titled tabs with a line under the current one; the current tab's title is darker and bold.
 * A tapped tab is reported to the OnTabClick given.
 */
class TabStrip extends LinearLayout {

    interface OnTabClick {
        void onTabClick(int position);
    }

    /**
     * Fixed dark title colours and a bold selection; in the library they come from
     * tl_textSelectColor and tl_textUnselectColor (white and translucent white by default) and
     * tl_textBold (off by default).
     */
    private static final int TEXT_SELECT_COLOR = 0xFF333333;
    private static final int TEXT_UNSELECT_COLOR = 0xFF999999;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean equalWidths;
    private OnTabClick onTabClick;
    private int currentTab;

    /** equalWidths: the tabs share the width equally; otherwise each is as wide as its title. */
    TabStrip(Context context, boolean equalWidths) {
        super(context);
        this.equalWidths = equalWidths;
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        // The underline takes the theme's accent colour here; the library's default indicator is
        // white unless tl_indicator_color is set.
        indicatorPaint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFFFF6633);
    }

    void setOnTabClick(OnTabClick onTabClick) {
        this.onTabClick = onTabClick;
    }

    /** Replaces the tabs; icons are drawable ids for the selected and the unselected state (0: none). */
    void setTabs(CharSequence[] titles, int[] selectedIcons, int[] unselectedIcons) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(dp(10), 0, dp(10), 0);
            tab.setTag(new int[]{selectedIcons == null ? 0 : selectedIcons[i], unselectedIcons == null ? 0 : unselectedIcons[i]});
            tab.setOnClickListener(v -> {
                if (onTabClick != null) {
                    onTabClick.onTabClick(position);
                }
            });
            addView(tab, equalWidths ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setCurrentTab(Math.max(0, Math.min(currentTab, titles.length - 1)));
    }

    int getCurrentTab() {
        return currentTab;
    }

    void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            int icon = ((int[]) tab.getTag())[selected ? 0 : 1];
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(currentTab);
        if (tab != null) {
            float width = Math.min(dp(20), tab.getWidth());
            float left = tab.getLeft() + (tab.getWidth() - width) / 2f;
            canvas.drawRect(left, getHeight() - dp(2), left + width, getHeight(), indicatorPaint);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
