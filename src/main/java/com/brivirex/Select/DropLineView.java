/*
 * A selectable row with no behaviour of its own beyond inflating the drop-line layout.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;

public class DropLineView extends SelectItemView
{
    public DropLineView(Context paramContext)
    {
        super(paramContext);
        LayoutInflater.from(paramContext).inflate(Layout.track_item_drop_line, this, true);
    }
}
