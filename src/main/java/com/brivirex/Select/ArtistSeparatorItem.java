/*
 * Touchable list row inflated from a separator layout. setLabel stores the text in the inherited
 * label field and shows it in the Label view.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

public class ArtistSeparatorItem extends TouchableItem {

    public ArtistSeparatorItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Layout.artist_item_separator,
                this, true);
    }

    public void setLabel(String label) {
        this.label = label;
        ((TextView) findViewById(Id.Label)).setText(label);
    }
}
