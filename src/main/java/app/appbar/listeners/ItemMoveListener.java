package app.appbar.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.refresh.api.RefreshLayout;
import app.refresh.model.RefreshItem;

/**
 * 子项移动事件监听器
 */
public interface ItemMoveListener {

    /**
     * 子项移动事件
     *
     * @param layout 当前布局
     * @param item 当前子项
     * @param target 目标子项
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onItemMoved(@NonNull RefreshLayout layout, @NonNull RefreshItem item, @NonNull RefreshItem target);

}
