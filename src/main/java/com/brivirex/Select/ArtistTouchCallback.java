/*
 * Turns single taps on artist rows into onItemClicked calls on the adapter's item listener and
 * ignores double taps.
 */
package com.brivirex.Select;

import android.view.View;

import com.brivirex.utils.TapListener;

final class ArtistTouchCallback implements TapListener {
	final ArtistAdapter owner;
	
	ArtistTouchCallback(ArtistAdapter artistAdapter) {
		owner = artistAdapter;
	}
	
	@Override
	public final void onDoubleTap(View view) {
	}
	
	@Override
	public final void onSingleTap(View view) {
		owner.itemListener.onItemClicked((ListItem) view);
	}
}
