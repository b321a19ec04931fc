/*
 * A letter separator row in the artist list, built from its own layout.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

public class ArtistLetterHeader extends ListItem {
	
	public ArtistLetterHeader(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(Layout.artist_item_separator, this, true);
	}

	/**
	 * Stores the text in the shared ListItem label as well as showing it, so code that only holds
	 * a ListItem can read it.
	 */
	public void setLabel(String str) {
		super.label = str;
        ((TextView)findViewById(Id.Label)).setText(str);
    }
}
