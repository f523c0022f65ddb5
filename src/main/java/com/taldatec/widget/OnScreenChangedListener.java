/*
 * Told the new page index when DragAbleLayout changes page or is set to one.
 */
package com.taldatec.widget;

public interface OnScreenChangedListener {
  public void onScreenChanged(int screen);
}
