// Stand-in for SmartRefreshLayout 1.x's classic footer (com.scwang.smartrefresh.layout is not served by the
// registry), written from the app's calls.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import app.refresh.constant.RefreshState;

/**
 * The footer below the content: tells whether letting go will load more, shows a spinner while it does, and
 * says so once there is nothing more to load.
 */
public class ClassicsFooter extends InternalClassics {

    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the layout when loading more finishes with or without more data left. */
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        onStateChanged(mState);
        return true;
    }

    @Override
    protected String textOf(@NonNull RefreshState state) {
        if (mNoMoreData) {
            return "没有更多数据了";
        }
        switch (state) {
            case ReleaseToLoad:
                return "释放立即加载";
            case Loading:
                return "正在加载...";
            default:
                return "上拉加载更多";
        }
    }
}
