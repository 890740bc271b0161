package app.appbar.listeners;

import androidx.annotation.NonNull;

import app.refresh.api.RefreshLayout;

/**
 * 子项移除事件监听器
 */
public interface ItemRemoveListener {

    /**
     * 子项移除事件
     *
     * @param layout 当前布局
     */
    void onItemRemoved(@NonNull RefreshLayout layout);

}
