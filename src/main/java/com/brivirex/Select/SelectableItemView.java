/*
 * Base for list tiles whose selected state changes only on request. setItemSelected writes the
 * state through FrameLayout's setSelected directly, while the overridden setSelected ignores calls
 * from elsewhere, such as a parent passing its own selection down to children.
 */
package com.brivirex.Select;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SelectableItemView extends FrameLayout
{
    public SelectableItemView(Context context)
    {
        super(context);
    }

    public SelectableItemView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    public final boolean isItemSelected()
    {
        return super.isSelected();
    }

    public void setItemSelected(boolean selected)
    {
        super.setSelected(selected);
    }

    // Selection is only changed through setItemSelected.
    @Override
    public void setSelected(boolean selected)
    {

    }
}
