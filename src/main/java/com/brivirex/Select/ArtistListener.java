/*
 * Receives press and release events for list rows.
 */
package com.brivirex.Select;

import android.view.MotionEvent;

public interface ArtistListener {

    void onItemTouch(ListItem item, boolean touch, MotionEvent event);
}
