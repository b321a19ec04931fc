package com.brivirex.Select;

import android.view.MotionEvent;

/**
 * Callback for selecting and touching list items.
 */
public interface SelectionListener2 {

    public void onItemSelected(TouchableItem touchableitem);

    public void onItemTouch(TouchableItem touchableitem, boolean flag, MotionEvent motionevent);
}
