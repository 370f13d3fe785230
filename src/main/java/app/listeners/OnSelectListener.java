/*
 * One-method callback contract that passes its implementer a single int.
 */
package app.listeners;

public interface OnSelectListener {
  void onSelect(int value);
}
