/*
 * A single-method contract that lets a caller cancel something through cancel().
 */
package app.push;

public interface Cancellable {
  void cancel();
}
