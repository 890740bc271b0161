/*
 * INSTANCE holds one shared value of this type, which has no state.
 */
package app.net.request;

public final class NoResult {
  public static final NoResult INSTANCE = new NoResult();
}
