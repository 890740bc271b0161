/*
 * The header subtype of RefreshComponent and the type HeaderCreator returns. It adds a single hook
 * that switches the last-time display on or off.
 */
package app.refresh.api;

import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;
import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;
import static androidx.annotation.RestrictTo.Scope.SUBCLASSES;

public interface RefreshHeader extends RefreshComponent {
  @RestrictTo({LIBRARY, LIBRARY_GROUP, SUBCLASSES})
  boolean setEnableLastTime(boolean enabled);
}
