/*
 * Shows a now-playing item that, once a TouchCallback is set, sends its touches to that callback
 * instead of to SelectableItemView; with no callback it behaves as its parent does.
 */
package com.brivirex.Select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The now-playing track in the player display; when a listener is set, it consumes every touch
 * and reports down and up events.
 */
public class PlayerTrackItem extends SelectableItemView
{
    protected TouchCallback touchListener;

    public PlayerTrackItem(Context context)
    {
        super(context);
    }

    public PlayerTrackItem(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if (this.touchListener != null)
        {
            // Only exact ACTION_DOWN and ACTION_UP reach the callback; moves, cancels and pointer
            // events fall to default and are not reported.
            switch (motionEvent.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                this.touchListener.onTouch(true, motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                this.touchListener.onTouch(false, motionEvent);
                break;
            default:
                break;
            }
            // Returning true for every action, down included, keeps the rest of the gesture coming
            // to this view.
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setTouchListener(TouchCallback touchCallback)
    {
        this.touchListener = touchCallback;
    }
}
