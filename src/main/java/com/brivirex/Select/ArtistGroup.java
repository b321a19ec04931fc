/*
 * Groups artist rows into one auto-sized grid and keeps a parallel list so a row can be found by
 * the artist name it shows. Rows come in only through addArtist, which puts each one into both the
 * list and the grid.
 */
package com.brivirex.Select;

import android.content.Context;

import com.brivirex.controls.AutoGridLayout;

import java.util.ArrayList;

public class ArtistGroup extends ListItem {
	private AutoGridLayout artistListView;
	private ArrayList<ArtistItem> artistViews;

	public ArtistGroup(Context context) {
		super(context);
		artistViews = new ArrayList<>();
		artistListView = new AutoGridLayout(context);
		addView(artistListView);
	}

	/**
	 * Scans the rows in order for an exact, case-sensitive match on the shown text and returns the
	 * first match, or null when none matches. A null artist throws.
	 */
	public final ArtistItem findArtist(String artist) {
		for (final ArtistItem i : artistViews) {
			if (artist.compareTo(i.getArtist()) == 0) {
				ArtistItem item = i;
				return item;
			}
		}

		return null;
	}

	public final void addArtist(ArtistItem view) {
		artistViews.add(view);
		artistListView.addItem(view);
	}
}
