/*
 * Carries the outcome of one API call: a status code and message, a typed payload, a separate
 * error code and message, and a success flag. Every field is public and can also be reached
 * through final getters and setters, which read and write the same fields.
 */
package app.net.request;

import com.github.kittinunf.fuel.core.FuelError;

import org.jetbrains.annotations.Nullable;

public class ApiResult<T> {

  @Nullable
  public Integer code;

  @Nullable
  public String message;

  /**
   * T is the payload type, and this stays null until setData is called.
   */
  @Nullable
  public T data;

  @Nullable
  public Integer errorCode;

  @Nullable
  public String errorMessage;

  /**
   * This is a primitive, so it starts false and a result counts as failed until setSuccess(true)
   * is called.
   */
  public boolean success;

  @Nullable
  public final Integer getCode() {
    return this.code;
  }

  @Nullable
  public final T getData() {
    return this.data;
  }

  @Nullable
  public final String getMessage() {
    return this.message;
  }

  @Nullable
  public final Integer getErrorCode() {
    return this.errorCode;
  }

  @Nullable
  public final String getErrorMessage() {
    return this.errorMessage;
  }

  public final boolean isSuccess() {
    return this.success;
  }

  public final void setCode(@Nullable Integer code) {
    this.code = code;
  }

  public final void setData(@Nullable T data) {
    this.data = data;
  }

  public final void setMessage(@Nullable String message) {
    this.message = message;
  }

  public final void setSuccess(boolean success) {
    this.success = success;
  }

  public final void setErrorCode(@Nullable Integer errorCode) {
    this.errorCode = errorCode;
  }

  public final void setErrorMessage(@Nullable String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public final void handleError(@Nullable FuelError error) {
  }
}
