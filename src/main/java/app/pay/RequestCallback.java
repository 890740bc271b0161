/*
 * Callbacks for a request's start and for its failure, cancellation or success.
 */
package app.pay;

import org.jetbrains.annotations.NotNull;

public interface RequestCallback {
  
  void onStart();
  
  void onFailure(@NotNull String message);
  
  void onCancel();
  
  void onSuccess(@NotNull String result);
  
}
