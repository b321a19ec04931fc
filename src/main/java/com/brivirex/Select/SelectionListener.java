/*
 * Callbacks a TrackListAdapter client receives. Single and double taps arrive as click and long
 * click, menu buttons as onItemMenu, and raw touches with true for a press.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public abstract interface SelectionListener
{
  public abstract void onItemClick(SelectItemView paramSelectItemView);

  public abstract void onItemLongClick(SelectItemView paramSelectItemView);

  public abstract void onItemMenu(SelectItemView paramSelectItemView);

  public abstract void onItemTouch(SelectItemView paramSelectItemView, boolean paramBoolean, MotionEvent paramMotionEvent);
}
