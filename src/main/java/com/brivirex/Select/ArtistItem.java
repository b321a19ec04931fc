/*
 * A list row that shows an artist name, a cover looked up from that name and an album count, with
 * a filled background while selected.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;

public class ArtistItem extends ListItem {
	public String artistKey;
	private AlbumCover albumCover;
	private TextView artistText;
	private TextView infoText;
	
	public ArtistItem(Context c) {
		super(c);
		LayoutInflater.from(c).inflate(Layout.artist_item, this, true);
		infoText = (TextView) findViewById(Id.Info);
		albumCover = (AlbumCover) findViewById(Id.Image);
		artistText = (TextView) findViewById(Id.Artist);
		// Runs the override with true and then false, so both states go through it before the row
		// is first shown.
		setItemSelected(true);
		setItemSelected(false);
	}

	public String getArtist() {
		return artistText.getText().toString();
	}

	/**
	 * The same string sets the label and picks the cover, so getArtist returns the text passed
	 * here.
	 */
	public final void setArtist(String infoString) {
		artistText.setText(infoString);
		albumCover.setAlbumCoverFromArtist(infoString);
	}

	@Override
	public void setItemSelected(boolean b) {
		// Repaints only when the requested state differs from isSelected: an opaque highlight when
		// selected, transparent otherwise.
		if (super.isSelected() != b) {
			setBackgroundColor(b ? 0xff0099cc : 0);
		}
		super.setItemSelected(b);
	}
	public void setNumAlbums(int i) {
		// With fewer than 3 albums the count is hidden rather than shown.
		if (i < 3) {
			infoText.setVisibility(View.GONE);
			return;
		} else {
			// From 3 up the count is shown as plain digits, e.g. 5 shows "5".
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(String.valueOf(i));
			return;
		}
	}
}
