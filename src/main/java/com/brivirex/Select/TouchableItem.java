/*
 * Base list item that reports presses and releases to an ItemTouchListener.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.MotionEvent;

public class TouchableItem extends SelectableItemView {

    public String label;
    protected ItemTouchListener touchListener;

    public TouchableItem(Context context) {
        super(context);
    }

    /**
     * When a listener is set, every event is consumed so the rest of the gesture keeps arriving,
     * but moves and cancels are not reported. Without a listener, the superclass handles the
     * event.
     */
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (touchListener != null) {
            switch (motionevent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onItemTouch(this, true, motionevent);
                    break;

                case MotionEvent.ACTION_UP:
                    touchListener.onItemTouch(this, false, motionevent);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(motionevent);
    }

    public void setTouchListener(ItemTouchListener itemtouchlistener) {
        touchListener = itemtouchlistener;
    }
}
