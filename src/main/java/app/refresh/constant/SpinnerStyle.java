/*
 * A plain enum: the styles carry no data of their own.
 */
package app.refresh.constant;

/**
 * How a header or footer moves while the content is pulled.
 */
public enum SpinnerStyle {
  Translate,
  Scale,
  FixedBehind,
  FixedFront,
  MatchLayout
}
