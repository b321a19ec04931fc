package com.brivirex.Select;

import android.view.MotionEvent;

/**
 * Receives selection and raw touch events for genre tiles.
 */
public interface GenreItemListener
{
    /**
     * Sent when a tile is chosen; raw touches go to onItemTouch instead.
     */
    void onItemSelected(GenreItemView item);

    void onItemTouch(GenreItemView item, boolean down, MotionEvent event);
}
