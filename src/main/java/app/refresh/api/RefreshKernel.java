/*
 * The control surface that a refresh component receives in onReleased to drive its layout. It
 * exposes the RefreshLayout and the ContentController, and its setters return the kernel so that
 * calls can be chained. animateSpinner is the exception: it returns the ValueAnimator itself.
 */
package app.refresh.api;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import app.refresh.constant.RefreshState;

public interface RefreshKernel {

  @NonNull
  RefreshLayout getRefreshLayout();

  @NonNull
  ContentController getRefreshContent();

  RefreshKernel setState(@NonNull RefreshState state);

  RefreshKernel setHeaderHeight(int height, boolean remeasure);

  RefreshKernel restoreState();

  ValueAnimator animateSpinner(int endSpinner);

  RefreshKernel setHeaderInsets(@NonNull RefreshComponent header, boolean insets);

  RefreshKernel moveSpinner(int spinner, float interpolateFraction, float offsetVelocity);

  RefreshKernel setEnableRefresh(boolean enabled);

  RefreshKernel setHeaderMaxDrag(@NonNull RefreshComponent header, int maxDrag);

}
