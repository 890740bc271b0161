/*
 * Three log severities, with ordinals INFO 0, WARN 1 and ERROR 2.
 */
package app.util;

public enum LogLevel {
  INFO,
  WARN,
  ERROR
}
