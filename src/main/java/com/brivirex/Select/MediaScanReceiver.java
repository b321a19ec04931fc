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
    // getAction() may return null for an explicit intent, and this call would then throw. The
    // constant is compared to the action, not the other way round.
    if (paramIntent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED"))
    {
      // close the rescan progress dialog if one is showing
      if (this.app.progressDialog != null)
      {
        // The finish callback runs only when a progress dialog exists, meaning the scan was
        // started from inside the app.
        this.app.progressDialog.dismiss();
        this.app.onMediaScanFinished();
      }
      // The artist index and album art are loaded before library.reload, so the reloaded library
      // can see fresh index data.
      ArtistAlbumIndex.loadArtistAlbums(this.app.getContentResolver());
      AlbumArtCache.loadAlbumArt(this.app.getContentResolver());
      this.app.library.reload();
    }
  }
}
