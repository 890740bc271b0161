/*
 * Turns the scroll offset of an AppBarLayout inside a CoordinatorLayout into pull-edge flags for a
 * refresh container. When the given child is a CoordinatorLayout, it disables the refresh content
 * view and adds an offset listener to each direct AppBarLayout child. Each offset change is
 * reported to the supplied OffsetListener as whether pulling down and pulling up are possible. Any
 * failure during setup is caught and printed instead of being thrown.
 */
package app.appbar.behavior;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.refresh.api.RefreshKernel;
import app.appbar.listeners.OffsetListener;

public class AppBarOffsetHelper {

    /**
     * 监听 CoordinatorLayout 内 AppBarLayout 的滑动
     *
     * @param child              内容 View
     * @param kernel             RefreshKernel
     * @param listener 状态变化监听器
     */
    public static void attachOffsetListener(View child, RefreshKernel kernel, final OffsetListener listener) {
        try {
            // Any other child type is left alone, so no listener is added and the content view
            // stays enabled.
            if (child instanceof CoordinatorLayout) {
                kernel.getRefreshContent().getView().setEnabled(false);

                ViewGroup coordinatorLayout = (ViewGroup) child;
                //遍历 CoordinatorLayout 下面的所有子View
                for (int i = coordinatorLayout.getChildCount() - 1; i >= 0; i--) {
                    final View view = coordinatorLayout.getChildAt(i);
                    if (view instanceof AppBarLayout) {
                        //当前 View 为 AppBarLayout 直接进行设置
                        ((AppBarLayout) view).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            // verticalOffset is 0 when the bar is fully expanded and
                            // -getTotalScrollRange() when it is fully collapsed; with a range of
                            // 200, offset 0 gives (true, false), -200 gives (false, true) and -80
                            // gives (false, false).
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                //offset >= 0 表示可以下拉
                                //滚动范围 + offset <= 0 表示可以上拉
                                listener.onEdgeStateChanged(verticalOffset >= 0, appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            // Failures such as a null kernel or refresh content are only logged, and the caller
            // gets no callbacks.
            e.printStackTrace();
        }
    }
}
