// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout is not served by the registry): the common
// part of ClassicsHeader and ClassicsFooter, written from the app's calls.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.refresh.constant.RefreshState;

/**
 * A row with a spinner and a line of text that tells the state of the layout it belongs to. The spinner
 * shows only while refreshing or loading.
 */
public abstract class InternalClassics extends LinearLayout {

    protected final TextView mTitleText;
    protected final ProgressBar mProgressView;
    protected RefreshState mState = RefreshState.None;

    public InternalClassics(Context context) {
        this(context, null);
    }

    public InternalClassics(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        setMinimumHeight(dp(60));
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(dp(20), dp(20)));
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.parseColor("#666666"));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(10);
        addView(mTitleText, lp);
        mTitleText.setText(textOf(mState));
    }

    /** The text shown in the given state. */
    protected abstract String textOf(@NonNull RefreshState state);

    /** Called by the layout whenever its state changes. */
    public void onStateChanged(@NonNull RefreshState state) {
        // This method takes only the new state, while the library's header and footer are told the
        // layout and both the old and new states.
        mState = state;
        boolean busy = state == RefreshState.Refreshing || state == RefreshState.Loading;
        mProgressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        mTitleText.setText(textOf(state));
    }

    @NonNull
    public View getView() {
        return this;
    }

    protected int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
