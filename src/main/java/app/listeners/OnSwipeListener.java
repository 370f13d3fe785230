/*
 * Callback interface declaring one method that receives one int value.
 */
package app.listeners;

public interface OnSwipeListener {
  void onSwipe(int value);
}
