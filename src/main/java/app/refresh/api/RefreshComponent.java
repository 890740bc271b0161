/*
 * Contract for a view that a refresh layout drives as its header or footer, and both RefreshHeader
 * and RefreshFooter extend it. The layout-facing hooks receive the layout or its RefreshKernel
 * together with pixel heights. An implementation can size itself in onInitialized and follow drag
 * progress through onMoving and onMovingStateChanged. It can also react to release, animation
 * start and finish. The interface inherits ItemMoveListener's members as well.
 */
package app.refresh.api;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.refresh.constant.SpinnerStyle;
import app.appbar.listeners.ItemMoveListener;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;
import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;
import static androidx.annotation.RestrictTo.Scope.SUBCLASSES;

public interface RefreshComponent extends ItemMoveListener {
  
  /**
   * RestrictTo marks these hooks for the library and its subclasses, so lint flags calls to them
   * from other code.
   */
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void setPrimaryColors(@ColorInt int... colors);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void onInitialized(@NonNull RefreshLayout layout, int height, int extendHeight);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void onMoving(float percent, int offset, int height);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void onReleased(@NonNull RefreshKernel kernel, int height, int extendHeight);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
  
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  void onMovingStateChanged(boolean isDragging, float percent, int offset,int height, int maxDragHeight);
  
  @NonNull
  SpinnerStyle getSpinnerStyle();
  
  @NonNull
  View getView();
  
  boolean isSupportHorizontalDrag();
}
