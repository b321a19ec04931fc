package com.brivirex.Select;

import android.view.MotionEvent;

/**
 * Receives selection and raw touch events for artist tiles.
 */
public interface ItemListener
{
    void onItemSelected(ArtistItemView item);

    void onItemTouch(ArtistItemView item, boolean down, MotionEvent event);
}
