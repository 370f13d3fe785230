/*
 * Single-method callback interface; each call gives the implementer one int argument.
 */
package app.listeners;

public interface OnHoverListener {
  void onHover(int value);
}
