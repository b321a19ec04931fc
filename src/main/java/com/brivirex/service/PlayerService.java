/*
 * Runs the playback engine inside a foreground service. The first start command builds the engine,
 * audio output, broadcast receivers and a custom notification; after that, the binder and the
 * notification buttons drive track changes through the synchronized loadTrack, unloadTrack and
 * playNextTrack. Each track change records the replaced track in the history database when the
 * engine reports enough play time, then redraws the notification's title, artist and cover. Audio
 * focus changes pause and resume playback through the engine's section 1, index 0 control.
 * Destroying the service stops output, records the last track and ends the process.
 */
package com.brivirex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.brivirex.Select.DrawableIds;
import com.brivirex.Select.Id;
import com.brivirex.Select.Layout;
import com.brivirex.audioio.AudioOutput;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.PlayerEngine;
import com.brivirex.engine.TrackInfo;
import com.brivirex.history.HistoryDbHelper;
import com.brivirex.history.RequestHistory;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Clients registered over the binder; each broadcast to them must be wrapped in beginBroadcast
     * and finishBroadcast, as in notifyCloseRequests.
     */
    final RemoteCallbackList callbacks = new RemoteCallbackList();
    /**
     * With value 1, onStartCommand uses the device's reported output rate; any other value forces
     * 44100. The mode itself is also passed to AudioOutput.start.
     */
    private int audioMode = 1;
    private AudioManager audioManager;
    AudioOutput audioOutput;
    private final PlayerServiceStub binder;
    private boolean hasAudioFocus;
    private final Handler handler;
    private boolean initialized = false;
    /**
     * Set on a transient focus loss only when the section 1, index 0 control was nonzero, so
     * regaining focus restores only what the loss zeroed.
     */
    private boolean resumeOnFocusGain;
    PlayerEngine engine;
    /**
     * -1 means nothing is loaded. After each load it holds the engine's current track id rather
     * than the requested trackId.
     */
    int loadedTrackId = -1;
    boolean loopEnabled;
    NotificationManager notificationManager;

    Notification notification;
    RemoteViews notificationViews;
    int playState = 0;
    boolean playlistSet = false;
    String playlistTitle;
    PlayerService serviceRef;
    /**
     * Spectrum bands sent with frame updates, 24 entries.
     */
    float[] spectrumBands = new float[24];

    private static android.graphics.BitmapFactory.Options thumbnailOptions;

    /**
     * The binder and handler exist before onCreate runs, so onCreate can post to the handler at
     * once.
     */
    public PlayerService() {
        binder = new LocalPlayerServiceBinder(this);
        handler = new PlaybackHandler(this);
    }

	/**
	 * Adds a history row only when the engine's play time for the previous track is positive and
	 * either exceeds 15 or that track hit its end: a time of 10 without reaching the end is
	 * dropped, 20 is recorded, and 0 is dropped even at the end. A trackId of -1 is ignored, and
	 * the engine must already have switched away from the track before this is called.
	 */
	final void recordPlayHistory(final int trackId) {
		if (trackId != -1) {
			final int prevTrackPlayTime = engine.getPrevTrackPlayTime();
			if (prevTrackPlayTime > 0) {
				if (prevTrackPlayTime > 15 || engine.getPrevTrackHitEnd()) {
					// The database is handed to RequestHistory just for this insert, then the previous
					// one (the UI's, in a shared process) is restored and this handle closed.
					final SQLiteDatabase historyDb = HistoryDbHelper.openIfExists();
					if (historyDb != null) {
						final SQLiteDatabase previous = RequestHistory.getDatabase();
						RequestHistory.setDatabase(historyDb);
						RequestHistory.insertRequest(trackId, prevTrackPlayTime);
						RequestHistory.setDatabase(previous);
						historyDb.close();
					}
				}
			}
		}
	}

    /**
     * When showPlay is true the play drawable is shown, otherwise the pause drawable. Reposting
     * notification id 1 makes the change visible. Until onStartCommand builds the views, this does
     * nothing.
     */
    static void updatePlayButton(PlayerService service, boolean showPlay) {
        if (service.notificationViews != null) {
            service.notificationViews.setImageViewResource(Id.PlayButton,
                    showPlay ? DrawableIds.notification_play : DrawableIds.notification_pause);
            service.notificationManager.notify(1, service.notification);
        }
    }

	/**
	 * A RemoteException from a dead client is swallowed so the remaining clients still get the
	 * call. Returns true when at least one client was registered.
	 */
	final boolean notifyCloseRequests() {
		int count = callbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			try {
				((IPlayerServiceCallback)callbacks.getBroadcastItem(i)).onCloseRequest();
			} catch (RemoteException ex) {
			}
		}
		callbacks.finishBroadcast();
		return count > 0;
	}

    /**
     * An unknown id, including -1 from unloadTrack, gets the default cover and placeholder texts.
     * A known track whose album has no cached art also gets the default cover.
     */
    static void updateTrackInfo(PlayerService service, int trackId) {
        if (service.notificationViews != null) {
            TrackInfo track = TrackInfo.getTrackById(service.getContentResolver(), trackId);
            if (track != null) {
                service.notificationViews.setTextViewText(Id.Title, track.title);
                service.notificationViews.setTextViewText(Id.Artist, track.artist);
                String coverUri = AlbumArtCache.getAlbumArt(track.albumId);
                if (coverUri != null) {
                    Uri uri = Uri.parse(coverUri);
                    service.notificationViews.setImageViewUri(Id.CoverImage, uri);
                } else {
                    service.notificationViews.setImageViewResource(Id.CoverImage, DrawableIds.album_cover_default);
                }
            } else {
                service.notificationViews.setImageViewResource(Id.CoverImage, DrawableIds.album_cover_default);
                service.notificationViews.setTextViewText(Id.Title, "Select! Player");
                service.notificationViews.setTextViewText(Id.Artist, "No Track Loaded");
            }
            service.notificationManager.notify(1, service.notification);
        }
    }

    static boolean markPlaylistSet(PlayerService service) {
        service.playlistSet = true;
        return true;
    }

    /**
     * Every track change (binder, notification buttons, track end) goes through loadTrack or
     * unloadTrack: the replaced track's play is recorded after the engine call, so the engine's
     * getPrevTrack* values describe it, then the notification shows the new track.
     */
    final synchronized int loadTrack(int itemId, int trackId, String url) {
        int replacedTrackId = loadedTrackId;
        int result = engine.loadTrack(itemId, trackId, url);
        // Read back from the engine so the field reflects what the engine holds, not what was
        // asked for.
        loadedTrackId = engine.getCurrentTrackId();
        recordPlayHistory(replacedTrackId);
        updateTrackInfo(this, loadedTrackId);
        return result;
    }

    final synchronized void unloadTrack() {
        int replacedTrackId = loadedTrackId;
        engine.unloadTrack();
        loadedTrackId = -1;
        recordPlayHistory(replacedTrackId);
        updateTrackInfo(this, -1);
    }

    /**
     * Loads the next playlist entry (loop and shuffle live in the engine), or unloads when there is
     * none; returns false in that case, like PlayerServiceConnection.playNextTrack.
     */
    final synchronized boolean playNextTrack() {
        int nextId = engine.getNextPlaylistId();
        // An id of 0 or less means there is no next entry; for example, -1 unloads the current
        // track and returns false.
        if (nextId <= 0) {
            unloadTrack();
            return false;
        }
        loadTrack(nextId, engine.getPlaylistTrackId(nextId), engine.getPlaylistTrackUrl(nextId));
        return true;
    }

    /**
     * Focus is requested only when not already held. A denied request leaves hasAudioFocus false,
     * so the next call asks again.
     */
    public final void requestAudioFocus() {
        boolean granted = true;
        if(!hasAudioFocus)
        {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if(result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                granted = false;
            hasAudioFocus = granted;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // On a transient loss, remember whether the control was nonzero, then zero it so a later
        // gain can restore it.
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        {
            hasAudioFocus = false;
            if(engine != null)
            {
                boolean wasPlaying = engine.getControl(1, 0) != 0.0F;
                resumeOnFocusGain = wasPlaying;
                engine.setControl(1, 0, 0.0F);
            }
        } else
        if(focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            // The flag is cleared here, so a second gain with no transient loss in between does
            // not restart anything.
            hasAudioFocus = true;
            if(resumeOnFocusGain)
            {
                resumeOnFocusGain = false;
                if(engine != null)
                    engine.setControl(1, 0, 1.0F);
            }
        } else
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS)
        {
            // On a permanent loss, the control is zeroed without setting resumeOnFocusGain, and
            // focus is abandoned so requestAudioFocus has to ask again.
            if(engine != null)
                engine.setControl(1, 0, 0.0F);
            audioManager.abandonAudioFocus(this);
            hasAudioFocus = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binds only when the action is the interface name followed by "8", such as
        // "com.brivirex.service.IPlayerService8"; any other action gets null.
        if((IPlayerService.class.getName() + String.valueOf(8)).equals(intent.getAction()))
            return binder;
        else
            return null;
    }

    @Override
    public void onCreate()
    {
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // onDestroy removes any pending message 1 before teardown.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy()
    {
        stopForeground(true);
        handler.removeMessages(1);
        if(hasAudioFocus)
        {
            hasAudioFocus = false;
            audioManager.abandonAudioFocus(this);
        }
        if(audioOutput != null)
        {
            audioOutput.stop();
            audioOutput = null;
        }
        if(engine != null)
        {
            // Captured before unloading, so the history row names the track that was playing.
            int trackId = loadedTrackId;
            engine.unloadTrack();
            recordPlayHistory(trackId);
        }
        callbacks.kill();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        
        // All setup runs on the first start command only; later start commands just return
        // START_STICKY.
        if(!initialized)
        {
            PackageManager packageManager;
            Intent launchIntent;
            initialized = true;
            IntentFilter playFilter = new IntentFilter("com.brivirex.PlayerService.PLAY");
            PlayerControlReceiver controlReceiver = new PlayerControlReceiver(this);
            // One receiver instance handles all four actions, each registered with its own filter.
            registerReceiver(controlReceiver, playFilter);
            IntentFilter nextFilter = new IntentFilter("com.brivirex.PlayerService.NEXT");
            registerReceiver(controlReceiver, nextFilter);
            IntentFilter prevFilter = new IntentFilter("com.brivirex.PlayerService.PREV");
            registerReceiver(controlReceiver, prevFilter);
            IntentFilter closeFilter = new IntentFilter("com.brivirex.PlayerService.CLOSE");
            registerReceiver(controlReceiver, closeFilter);
            AlbumArtCache.loadAlbumArt(getContentResolver());
            thumbnailOptions = new android.graphics.BitmapFactory.Options();
            thumbnailOptions.inSampleSize = 2;
            thumbnailOptions.inPurgeable = true;
            thumbnailOptions.inInputShareable = true;
            notificationViews = new RemoteViews(getPackageName(), Layout.notification);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(DrawableIds.icon_play);
            builder.setContent(notificationViews);
            Intent playIntent = new Intent("com.brivirex.PlayerService.PLAY");
            // All four buttons share request code 0, but their different actions keep the
            // PendingIntents distinct. FLAG_UPDATE_CURRENT reuses an existing PendingIntent for
            // the same action.
            PendingIntent playPending = PendingIntent.getBroadcast(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(Id.PlayButton, playPending);
            Intent nextIntent = new Intent("com.brivirex.PlayerService.NEXT");
            PendingIntent nextPending = PendingIntent.getBroadcast(this, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(Id.NextButton, nextPending);
            Intent prevIntent = new Intent("com.brivirex.PlayerService.PREV");
            PendingIntent prevPending = PendingIntent.getBroadcast(this, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(Id.PrevButton, prevPending);
            Intent closeIntent = new Intent("com.brivirex.PlayerService.CLOSE");
            PendingIntent closePending = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationViews.setOnClickPendingIntent(Id.Close, closePending);
            packageManager = getPackageManager();
            launchIntent = packageManager.getLaunchIntentForPackage("com.brivirex.Select");
            
            PendingIntent contentIntent;
            // If package "com.brivirex.Select" is not installed, the launch intent switches to
            // "com.brivirex.SelectTrial".
            try
            {
                // The returned info is discarded; only whether the lookup throws matters.
                packageManager.getPackageInfo("com.brivirex.Select", 1);
            }
            catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
            {
                // full version not installed, open the trial instead
                launchIntent = packageManager.getLaunchIntentForPackage("com.brivirex.SelectTrial");
            }
            
            contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
            builder.setContentIntent(contentIntent);
            notification = builder.getNotification();
            // Foreground id 1 is the same id that updatePlayButton and updateTrackInfo repost, so
            // their changes replace this notification.
            startForeground(1, notification);
            engine = new PlayerEngine();
            engine.init();
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            audioOutput = new AudioOutput(this);
            int sampleRate;
            
            if (audioMode == 1) {
            	// Only 44100 and 48000 are accepted from the device; a reported 22050 or 96000
            	// falls back to 44100.
            	sampleRate = audioOutput.getOutputSampleRate();
            	if (sampleRate != 44100 && sampleRate != 48000) {
            		sampleRate = 44100;
            	}
            } else {
            	sampleRate = 44100;
            }
            audioOutput.start(engine, audioMode, sampleRate);
            // Assigned last, so it is non-null only after the engine and audio output have been
            // started.
            serviceRef = this;
        }
        // The system restarts the service after it is killed.
        return START_STICKY;
    }
    
}
