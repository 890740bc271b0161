package app.appbar.listeners;

import androidx.annotation.NonNull;

import app.refresh.api.RefreshLayout;

/**
 * 子项添加事件监听器
 */
public interface ItemAddListener {

    /**
     * 子项被添加
     *
     * @param layout 当前布局
     */
    void onItemAdded(@NonNull RefreshLayout layout);

}
