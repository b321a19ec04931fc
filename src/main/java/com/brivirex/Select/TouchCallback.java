/*
 * Receives a motion event together with a boolean flag from its caller.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public abstract interface TouchCallback
{
  public abstract void onTouch(boolean paramBoolean, MotionEvent paramMotionEvent);
}
