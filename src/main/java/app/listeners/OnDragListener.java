/*
 * Callback contract whose only method is handed a single int value.
 */
package app.listeners;

public interface OnDragListener {
  void onDrag(int value);
}
