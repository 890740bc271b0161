package app.status;

/**
 * Four network states, of which NetStatusSwitchMap gives case numbers only to Offline and
 * NetError.
 */
public enum NetStatus {
  Enable,
  Disable,
  Offline,
  NetError;
}
