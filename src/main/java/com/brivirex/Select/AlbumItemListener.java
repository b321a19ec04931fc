package com.brivirex.Select;

import android.view.MotionEvent;

/**
 * Callback for selecting and touching album tiles.
 */
public interface AlbumItemListener {

    /**
     * Called when a tile is chosen; raw touches arrive separately through onItemTouch.
     */
    public void onItemSelected(TouchableItem touchableitem);

    public void onItemTouch(TouchableItem touchableitem, boolean flag, MotionEvent motionevent);
}
