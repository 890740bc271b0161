/*
 * Builds two lookup tables that turn a Lifecycle.Event ordinal into a small case number. Each
 * table has one slot per Lifecycle.Event constant. Both hold the same values and are filled once,
 * when the class is loaded.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;

// Ordinal mappings used by switches over Lifecycle.Event.
public final class LifecycleEventMap {
  public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event = new int[Lifecycle.Event.values().length];
  /**
   * This field has no initializer, so as a final field it must be assigned exactly once, which the
   * static block below does.
   */
  public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event$;

  static {
    // Case numbers follow this listing and not the enum order: ON_START gets 4 even though it is
    // declared before ON_RESUME. Any event not listed here, such as ON_ANY, keeps the default 0.
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_PAUSE.ordinal()] = 3;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_START.ordinal()] = 4;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_STOP.ordinal()] = 5;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$ = new int[Lifecycle.Event.values().length];
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_PAUSE.ordinal()] = 3;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_START.ordinal()] = 4;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_STOP.ordinal()] = 5;
    $SwitchMap$androidx$lifecycle$Lifecycle$Event$[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
  }
}
