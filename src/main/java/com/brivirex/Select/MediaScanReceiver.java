package com.brivirex.Select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.ArtistAlbumIndex;

/**
 * Reacts to the end of a media scan by reloading the artist, album art and library indexes from
 * the content resolver.
 */
final class MediaScanReceiver
  extends BroadcastReceiver
{
  final SelectApp app;
  
  MediaScanReceiver(SelectApp paramSelectApp)
  {
    this.app = paramSelectApp;
  }
  
  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // getAction() may return null for an explicit intent, so the constant is compared to the
    // action, not the other way round.
    if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(paramIntent.getAction()))
    {
      // close the rescan progress dialog if one is showing
      if (this.app.progressDialog != null)
      {
        // The finish callback runs only when a progress dialog exists, meaning the scan was
        // started from inside the app.
        this.app.progressDialog.dismiss();
        this.app.onMediaScanFinished();
      }
      // Album art, then the artist index (its art ordering reads the art), are loaded before
      // library.resetCollection, so the reloaded library can see fresh index data.
      AlbumArtCache.loadAlbumArt(this.app.getContentResolver());
      ArtistAlbumIndex.loadArtistAlbums(this.app.getContentResolver());
      this.app.library.resetCollection();
    }
  }
}
