/*
 * Receives touches from TouchableItem: true on press, false on release.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public interface ItemTouchListener {

    public void onItemTouch(TouchableItem touchableitem, boolean flag, MotionEvent motionevent);
}
