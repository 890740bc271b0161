/*
 * Contract for the content view inside a refresh layout. It moves the content by an offset with a
 * duration and delay, takes touch events, and reports whether refresh is allowed and whether a
 * drag is underway. It is wired to a RefreshKernel and a ScrollChecker.
 */
package app.refresh.api;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

public interface ContentController {

  void moveContent(int offset, int duration, int delay);

  void handleTouch(MotionEvent e);

  boolean canRefresh();

  void setLocked(boolean lock);

  /**
   * Returns a listener for the given offset, which a caller can attach to a ValueAnimator.
   */
  ValueAnimator.AnimatorUpdateListener scrollContentView(int offset);

  void setLayout(RefreshKernel refreshKernel, View headerView, View contentView);

  void setScrollChecker(ScrollChecker scrollChecker);

  @NonNull
  View getContentView();

  @NonNull
  View getView();

  boolean isDragging();
}
