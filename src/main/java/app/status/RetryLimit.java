/*
 * Holds the shared retry ceiling, three, as a boxed Integer constant.
 */
package app.status;

public final class RetryLimit {
  
  public static final Integer maxRetries = 3;
  
}
