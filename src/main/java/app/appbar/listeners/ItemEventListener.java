package app.appbar.listeners;

import app.refresh.api.RefreshFooter;
import app.refresh.api.RefreshHeader;

/**
 * 子项事件监听器
 * 一些子项事件监听器
 */
public interface ItemEventListener extends ItemRemoveListener, ItemAddListener, ItemMoveListener {

    /**
     * 进度更新事件
     *
     * @param player        当前播放器
     * @param current       当前值
     * @param total         总值
     */
    void onProgressUpdate(RefreshFooter player, int current, int total);

    /**
     * 播放状态改变
     *
     * @param player        当前播放器
     * @param isPlaying     正在播放
     */
    void onPlayStateChanged(RefreshHeader player, boolean isPlaying);

   /**
     * 缓存更新事件
     *
     * @param player        当前播放器
     * @param percent       百分比
     * @param buffered      缓存位置
     */
    void onBufferUpdate(RefreshHeader player, int percent, int buffered);

    /**
     * 轨迹改变事件
     *
     * @param player        当前播放器
     * @param index         轨迹位置
     * @param total         轨迹总数
     */
    void onTrackChanged(RefreshFooter player, int index, int total);

    /**
     * 跳转事件
     *
     * @param player        当前播放器
     * @param index         跳转轨迹位置
     * @param total         跳转总数
     */
    void onSeekTo(RefreshHeader player, int index, int total);

    /**
     * 切换静音事件
     *
     * @param player        当前播放器
     * @param isMute        是否静音
     */
    void onMuteChanged(RefreshFooter player, boolean isMute);

    /**
     * Unlike the other callbacks, these pass drag geometry in a fixed order: drag flag, percent,
     * offset, then headerHeight and extendHeight.
     */
    void onTransitionUpdate(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
    /**
     * Same parameter order as onTransitionUpdate but passes a footer, and the height argument is
     * still named headerHeight.
     */
    void onTransitionEnd(RefreshFooter footer, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);
}
