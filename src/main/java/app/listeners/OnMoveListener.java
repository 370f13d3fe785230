/*
 * Callback interface with one method that takes one int argument.
 */
package app.listeners;

public interface OnMoveListener {
  void onMove(int value);
}
