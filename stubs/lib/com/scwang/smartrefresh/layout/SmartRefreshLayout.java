// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the registry serves only 2.x, under another
// package. Written from the app's calls; it is the app's own app.refresh.api.RefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.refresh.api.RefreshLayout;
import app.refresh.constant.RefreshState;

/**
 * Holds a content view (its other children) between a header above and a footer below. Pulling the content
 * down at its top past the header's height and letting go refreshes; pulling it up at its end past the
 * footer's height loads more; autoRefresh() and autoLoadMore() do the same without a pull. While refreshing or
 * loading, the header or footer stays in view until finishRefresh() / finishLoadMore() /
 * finishLoadMoreWithNoMoreData(); after the last, pulling up loads nothing until finishLoadMore() or
 * finishRefresh() is called. A ClassicsHeader / ClassicsFooter among the children from a layout
 * file is used as header / footer; otherwise default ones are added.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private ClassicsHeader mRefreshHeader;
    private ClassicsFooter mRefreshFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    /** The finger travels this many times as far as the content. */
    private float mDragRate = 2f;
    /** How far the content is moved: down when positive (header in view), up when negative (footer in view). */
    private int mSpinner;
    private float mTouchDownY;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- header, footer, listeners

    public SmartRefreshLayout setRefreshHeader(@NonNull ClassicsHeader header) {
        // Only a ClassicsHeader is accepted here, where the library's layout takes any
        // RefreshHeader; setRefreshFooter likewise takes only a ClassicsFooter.
        if (mRefreshHeader != null) {
            removeView(mRefreshHeader);
        }
        mRefreshHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.onStateChanged(mState);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(@NonNull ClassicsFooter footer) {
        if (mRefreshFooter != null) {
            removeView(mRefreshFooter);
        }
        mRefreshFooter = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.setNoMoreData(mNoMoreData);
        footer.onStateChanged(mState);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addDefaultHeaderAndFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addDefaultHeaderAndFooter();
    }

    private void addDefaultHeaderAndFooter() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof ClassicsHeader) {
                mRefreshHeader = (ClassicsHeader) child;
            } else if (mRefreshFooter == null && child instanceof ClassicsFooter) {
                mRefreshFooter = (ClassicsFooter) child;
            }
        }
        if (mRefreshHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (mRefreshFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    // ---- app.refresh.api.RefreshLayout

    @Override
    public RefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setRefreshEnabled(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setLoadMoreEnabled(boolean enable) {
        mEnableLoadMore = enable;
        return this;
    }

    /** Starts refreshing as a finished pull would: shows the header and calls the refresh listener. */
    @Override
    public RefreshLayout autoRefresh() {
        if (mEnableRefresh && (mState == RefreshState.None || mState == RefreshState.PullDownToRefresh
                || mState == RefreshState.ReleaseToRefresh)) {
            moveSpinner(heightOf(mRefreshHeader));
            setState(RefreshState.Refreshing);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        }
        return this;
    }

    /** Starts loading more as a finished pull up would: shows the footer and calls the load-more listener. */
    public RefreshLayout autoLoadMore() {
        if (mEnableLoadMore && !mNoMoreData && (mState == RefreshState.None
                || mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad)) {
            moveSpinner(-heightOf(mRefreshFooter));
            setState(RefreshState.Loading);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            }
        }
        return this;
    }

    @NonNull
    @Override
    public RefreshState getState() {
        return mState;
    }

    @NonNull
    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mNoMoreData = false; // a finished refresh clears the no-more-data state, the layout's and the footer's
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(false);
        }
        // The layout goes back to None at once, whereas the library first shows a finished state
        // in the header and then scrolls it away.
        if (mState == RefreshState.Refreshing) {
            moveSpinner(0);
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(false);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(true);
    }

    private RefreshLayout finishLoadMore(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        if (mState == RefreshState.Loading) {
            moveSpinner(0);
            setState(RefreshState.None);
        }
        return this;
    }

    private void setState(RefreshState state) {
        mState = state;
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(state);
        }
    }

    // ---- the pull gesture

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - mTouchDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mTouchDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.None) {
                    startPull(dy);
                }
                pull(dy);
                return true;
            case MotionEvent.ACTION_UP:
                release();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mState != RefreshState.Refreshing && mState != RefreshState.Loading) {
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Takes over the gesture when the content can't scroll any further in the direction of the pull. */
    private boolean startPull(float dy) {
        if (mState != RefreshState.None || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        View content = contentView();
        if (dy > 0 && mEnableRefresh && (content == null || !content.canScrollVertically(-1))) {
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        if (dy < 0 && mEnableLoadMore && !mNoMoreData && (content == null || !content.canScrollVertically(1))) {
            setState(RefreshState.PullUpToLoad);
            return true;
        }
        return false;
    }

    private void pull(float dy) {
        // The finger's travel is divided by the rate, so setDragRate(0.5f) moves the content twice
        // as far as the finger. The library multiplies by its rate instead (0.5 by default,
        // content half the finger) and damps the pull further near its limit.
        int spinner = (int) (dy / mDragRate);
        if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh) {
            moveSpinner(Math.max(0, spinner));
            setState(mSpinner >= heightOf(mRefreshHeader) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad) {
            moveSpinner(Math.min(0, spinner));
            setState(-mSpinner >= heightOf(mRefreshFooter) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            autoRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            autoLoadMore();
        } else if (mState != RefreshState.Refreshing && mState != RefreshState.Loading) {
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    private void moveSpinner(int spinner) {
        // The content jumps to the new offset on the next layout, where the library animates every
        // such move.
        mSpinner = spinner;
        requestLayout();
    }

    private int heightOf(View v) {
        if (v == null) {
            return 0;
        }
        return v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : v.getMinimumHeight();
    }

    @Nullable
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshHeader && child != mRefreshFooter) {
                return child;
            }
        }
        return null;
    }

    // ---- measure and layout: the content fills the layout; the header sits above it, the footer below it

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            if (child == mRefreshHeader || child == mRefreshFooter) {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, contentHeight) : contentHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mRefreshHeader) {
                child.layout(0, mSpinner - child.getMeasuredHeight(), width, mSpinner);
            } else if (child == mRefreshFooter) {
                child.layout(0, height + mSpinner, width, height + mSpinner + child.getMeasuredHeight());
            } else {
                child.layout(0, mSpinner, width, mSpinner + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }
}
