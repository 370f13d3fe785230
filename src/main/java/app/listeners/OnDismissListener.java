/*
 * Callback contract with one method that receives a single int each time it is invoked.
 */
package app.listeners;

public interface OnDismissListener {
  void onDismiss(int value);
}
