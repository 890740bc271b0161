package app.refresh.model;

/**
 * A child of a RefreshLayout, as passed to ItemMoveListener.onItemMoved.
 */
public class RefreshItem {
}
