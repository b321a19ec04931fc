/*
 * Base row for the selection lists. It holds an optional TouchListener and, when one is set,
 * reports presses and releases to it in place of the default view touch handling.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.MotionEvent;

public class SelectItemView extends SelectableItemView
{
    protected TouchListener touchListener;

    public SelectItemView(Context paramContext)
    {
        super(paramContext);
    }

    public boolean onTouchEvent(MotionEvent paramMotionEvent)
    {
        // With a listener set, every event is consumed, moves included, but only DOWN and UP are
        // forwarded: true for DOWN, false for UP. Without a listener, normal View handling
        // applies.
        if (this.touchListener != null)
        {
            switch (paramMotionEvent.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                this.touchListener.onItemTouch(this, true, paramMotionEvent);
                break;
            case MotionEvent.ACTION_UP:
                this.touchListener.onItemTouch(this, false, paramMotionEvent);
                break;
            default:
                break;
            }
            return true;
        }
        return super.onTouchEvent(paramMotionEvent);
    }

    public void setTouchListener(TouchListener paramTouchListener)
    {
        this.touchListener = paramTouchListener;
    }
}
