package app.refresh.api;

import android.view.View;

/**
 * A pluggable scroll test that ContentController receives through setScrollChecker.
 */
public interface ScrollChecker {
  
  /**
   * Decide whether the content view can scroll up or not .
   * @param contentView the content view
   * @return return true if the content view can scroll up
   */
  boolean canScrollUp(View contentView);
  
  /**
   * Decide whether the content view can scroll down or not.
   * @param contentView the content view
   * @return return true if the content view can scroll down
   */
  boolean canScrollDown(View contentView);
}
