/*
 * A callback pair signalled when something is shown or hidden.
 */
package app.util;

public interface VisibilityListener {
  void onShow();
  void onHide();
}
