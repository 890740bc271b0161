package app.appbar.listeners;

/**
 * Offset监听器
 * @see com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
 */
public interface OffsetListener {

    /**
     * 当 OffsetChanged 回调时
     *
     * @param canPullDown 能否下拉
     * @param canPullUp   能否上拉
     */
    void onEdgeStateChanged(boolean canPullDown, boolean canPullUp);
}
