/*
 * Callbacks that item views use to report menu taps and press or release touches to their owner,
 * which here is the adapter.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public abstract interface TouchListener
{
    public abstract void onItemMenu(SelectItemView paramSelectItemView);

    public abstract void onItemTouch(SelectItemView paramSelectItemView, boolean paramBoolean, MotionEvent paramMotionEvent);
}
