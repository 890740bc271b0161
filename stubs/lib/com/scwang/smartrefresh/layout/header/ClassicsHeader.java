// Stand-in for SmartRefreshLayout 1.x's classic header (com.scwang.smartrefresh.layout is not served by the
// registry), written from the app's calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.internal.InternalClassics;

import app.refresh.constant.RefreshState;

/**
 * The header above the content: tells whether letting go will refresh, and shows a spinner while it does.
 */
public class ClassicsHeader extends InternalClassics {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String textOf(@NonNull RefreshState state) {
        // Only the text follows the state here; the library's header also turns an arrow and shows
        // the last update time.
        switch (state) {
            case ReleaseToRefresh:
                return "释放立即刷新";
            case Refreshing:
                return "正在刷新...";
            default:
                return "下拉可以刷新";
        }
    }
}
