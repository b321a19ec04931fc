package com.brivirex.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;

/**
 * Client-side proxy for the player service: it caches the state pushed by frame callbacks, and
 * most calls swallow RemoteException and return defaults.
 */
final public class PlayerServiceConnection implements ServiceConnection {
	
	static private PlayerServiceConnection instance;
	
	private Context context;
	private ContentResolver contentResolver;
	PlayerListener listener;
	
	private boolean equalizerOn;
	private float[] equalizerBands = new float[10];
	
	private boolean playLoop;
	private boolean playShuffle;
	private boolean bluetoothA2dpOn;
	
	// playback state reported by the service
	int error;
	boolean playing;
	boolean stripeUpdated;
	int playId;
	int itemId;
	int trackId;
	int positionInSamples;
	int lengthInSamples;
	float trackPosition;
	/**
	 * Holds exactly 24 values, overwritten by each frame update; getSpectrumBands copies the same 24.
	 */
	float[] spectrumBands = new float[24];
	
	private IPlayerService service;
	private IPlayerServiceCallback callback = new PlayerCallback(this);
	
	public PlayerServiceConnection(Context context, ContentResolver resolver, PlayerListener listener) {
		this.context = context;
		this.contentResolver = resolver;
		this.listener = listener;
		instance = this;
		
		error = 0;
		// Starts with the stripe marked updated and no play or item (-1) until the first frame update arrives.
		stripeUpdated = true;
		
		playId = -1;
		itemId = -1;
		trackId = -1;
		positionInSamples = 0;
		lengthInSamples = 0;
		trackPosition = 0;
	}
	
	/**
	 * Starts and binds the player service.
	 */
	public void bindPlayerService() {
		// Starting before binding keeps the service alive after unbind, so playback can outlive
		// this connection.
		Intent serviceIntent = createServiceIntent();
		
		context.startService(serviceIntent);
		context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Stops the player service.
	 * @param forceStop - stops the service even if the playout is in progress
	 */
	public void stopPlayerService(boolean forceStop) {
		// Save mode is set even if the service stays running because playback is still in
		// progress.
		enterSaveMode();
		
		if (service != null) {
			try {
				// Control 1 is read as the playing flag here; any non-zero value counts as
				// playing.
				boolean playing = service.getControl(1, 0) != 0.0f;
				if (forceStop || !playing) {
					service.unregisterCallback(callback);
					context.unbindService(this);
					context.stopService(createServiceIntent());
					service = null;
				}
			}
			catch (RemoteException re) {
			}
		}
	}
	
	/**
	 * Returns <code>true</code> if a playlist has been loaded into
	 * the player service, otherwise <code>false</code>.
	 */
	public boolean isPlaylistSet() {
		try {
			// Throws NullPointerException if called before onServiceConnected or after stop,
			// because service is not null-checked here.
			return service.isPlaylistSet();
		}
		catch (RemoteException re) {}
		
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The listener is told first, so it may call into the service before the callback is
		// registered.
		this.service = PlayerServiceStub.asInterface(service);
		try {
			// notify listener about the service ready event
			if (listener != null) {
				listener.onServiceReady();
			}
			
			// register for frame updates and close requests
			this.service.registerCallback(callback);
			
			// check bluetooth state
			checkBluetoothSaveMode();
		}
		catch (RemoteException re) {}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.service = null;
	}
	
	public boolean isEqualizerOn() {
		return equalizerOn;
	}
	
	public void setEqualizerOn(boolean equalizerOn) {
		this.equalizerOn = equalizerOn;
		setControl(100, 0, equalizerOn ? 1 : 0);
	}
		
	public int getPlayId() {
		return playId;
	}
	
	public int getItemId() {
		return itemId;
	}
	
	public int getTrackId() {
		return trackId;
	}
	
	public int getAlbumId() {
		refreshTrackInfo();
		return albumId;
	}
	
	public String getPlaylistTitle() {
		String playlistTitle = null;
		if (service != null) {
			try {
				playlistTitle = service.getPlaylistTitle();
			}
			catch (RemoteException re) {}
		}
		
		if (playlistTitle == null) {
			// Falls back to a fixed title when the service is absent, fails or returns null.
			playlistTitle = "Playlist";
		}
		
		return playlistTitle;
	}
	
	public void setPlaylistTitle(String title) {
		if (service != null) {
			try {
				service.setPlaylistTitle(title);
			}
			catch (RemoteException re) {}
		}
	}
	
	public void setPlaylistEntries(int count) {
		try {
			service.setPlaylistEntries(count);
		}
		catch (RemoteException re) {}
	}
	
	public int getPlaylistEntries() {
		int result = 0;
		if (service != null) {
			try {
				result = service.getPlaylistEntries();
			}
			catch (RemoteException re) {}
		}
		
		return result;
	}
	
	public void setPlaylistEntry(int index, int itemId, int trackId, String url) {
		try {
			service.setPlaylistEntry(index, itemId, trackId, url);
		}
		catch (RemoteException re) {}
	}
	
	public int getPlaylistItemId(int index) {
		int value = 0;
		try {
			value = service.getPlaylistItemId(index);
		}
		catch (RemoteException re) {}
		return value;
	}
	
	public int getPlaylistTrackId(int itemId) {
		int result = 0;
		try {
			result = service.getPlaylistTrackId(itemId);
		}
		catch (RemoteException e) {}
		return result;
	}
	
	public int getError() {
		return error;
	}
	
	public boolean isPlaying() {
		return playing;
	}
	
	public boolean isStripeUpdated() {
		return stripeUpdated;
	}
	
	int frameCount = 0;
	long startTime = 0;
	
	boolean frameUpdatesOn;
	Handler handler = new Handler();
	
    public boolean isBluetoothA2dpOn() {
		return bluetoothA2dpOn;
	}
	
	private Intent createServiceIntent() {
		// The action string is the interface name with the digit 8 appended, and the explicit
		// component pins the target to this package.
		Intent serviceIntent = new Intent(IPlayerService.class.getName() + String.valueOf(8));
		serviceIntent.setComponent(new ComponentName(context.getPackageName(), PlayerService.class.getName()));
		return serviceIntent;
	}

	// higher-level control methods
	public void setControl(int control, int argument, float value) {
		try {
			service.setControl(control, argument, value);
		}
		catch (RemoteException re) {}
	}
	
	public float getControlValue() {
		float value = 0;
		
		try {
			value = service.getControl(1, 0);
		}
		catch (RemoteException re) {}
		
		return value;
	}
	
	public void setTrackPosition(float position) {
		try {
			service.setTrackPosition(position);
		}
		catch (RemoteException re) {}
	}
	
	public void getSpectrumBands(float[] array) {
		System.arraycopy(spectrumBands, 0, array, 0, 24);
	}
	
	public int getPositionInSamples() {
		return positionInSamples;
	}
	
	public int getLengthInSamples() {
		return lengthInSamples;
	}
	
	public float getTrackPosition() {
		return trackPosition;
	}

	public void requestStripeLength(int length) {
		try {
			service.requestStripeLength(length);
		}
		catch (RemoteException re) {}
	}

	public void getStripe(float[] array, int length) {
		try {
			service.getStripe(array, length);
		}
		catch (RemoteException re) {}
	}
	
	public void setEqualizerBand(int index, float value) {
		// Index must be 0..9, otherwise ArrayIndexOutOfBoundsException is thrown before the
		// service is told.
		equalizerBands[index] = value;
		setControl(101, index, value);
	}
	
	public float getEqualizerBand(int index) {
		return equalizerBands[index];
	}
	
	public void setPlayLoop(boolean playLoop) {
		this.playLoop = playLoop;
		setControl(20, 0, playLoop ? 1 : 0);
	}

	public boolean isPlayLoop() {
		return playLoop;
	}
	
	public void setPlayShuffle(boolean playShuffle) {
		this.playShuffle = playShuffle;
		setControl(21, 0, playShuffle ? 1 : 0);
	}

	public boolean isPlayShuffle() {
		return playShuffle;
	}
	
	/**
	 * Plays previous track in the current playlist. If the current track has played long enough, rewind track to frame 0.
	 * @return <code>true</code> if previous track exists
	 */
	public boolean playPreviousTrack() {
		try {
			// The threshold is 11025 * 6 = 66150 samples (1.5 s); past it the track restarts
			// instead of stepping back.
			if (positionInSamples > 11025 * 6) {
				service.setTrackPosition(0);
			}
			else {
				int previousItemId = service.getPrevPlaylistId();
				if (previousItemId < 0) {
					return false;
				} 
				int trackId = service.getPlaylistTrackId(previousItemId);
				String url = service.getPlaylistTrackUrl(previousItemId);
				service.loadTrack(previousItemId, trackId, url);
			}
		}
		catch (RemoteException re) {}
		return true;
	}

	/**
	 * Plays next track in the current playlist. Stops playout if last track is currently being played.
	 * @return <code>true</code> if next track exists
	 */
	public boolean playNextTrack() {
		try {
			int nextItemId = service.getNextPlaylistId();
			// A next id of 0 also unloads and returns false, while playPreviousTrack only rejects
			// negative ids.
			if (nextItemId <= 0) {
				// stop the playlist
				service.unloadTrack();
				return false;
			} 
			int trackId = service.getPlaylistTrackId(nextItemId);
			String url = service.getPlaylistTrackUrl(nextItemId);
			service.loadTrack(nextItemId, trackId, url);
		}
		catch (RemoteException re) {}
		return true;
	}
	
	private static String trackTitle = "", trackArtist = "";
	private static int albumId = 0;
	
	/**
	 * Loads and plays the given track. 
	 * @param trackId
	 * @param trackTitle
	 * @param trackArtist
	 * @param albumId
	 * @param trackUrl
	 * @param itemId
	 * @return boolean, which is true if the track was loaded successfully
	 */
	public boolean playTrack(int trackId, String trackTitle, String trackArtist, int albumId, String trackUrl, int itemId) {
		// Static fields, so the cached title, artist and album are shared by every instance.
		PlayerServiceConnection.trackTitle = trackTitle;
		PlayerServiceConnection.trackArtist = trackArtist;
		PlayerServiceConnection.albumId = albumId;

		boolean playable = false;
		
		try {
			int status = service.loadTrack(itemId, trackId, trackUrl);
			playable = (status == 0);
			// Stores the last reported play id, so refreshTrackInfo skips the query until a
			// frame reports a different id.
			cachedPlayId = this.playId;
		}
		catch (RemoteException re) {}

		return playable;
	}
	
	private static int cachedPlayId = 0;
	
	private void refreshTrackInfo() {
		// Queries the media store only when the play id reported by the service changes; the
		// lookup itself is by trackId.
		if (playId != cachedPlayId) {
			String id = String.valueOf(trackId);
			String[] columns = new String[] {
				BaseColumns._ID, 
				AudioColumns.ALBUM_ID,
				AudioColumns.ARTIST,
				AudioColumns.TITLE
			};
			
			String selection = AudioColumns._ID + " = ?";
			
			Uri cursorUri = Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = contentResolver.query(cursorUri, columns, selection, new String[] { id }, null);
			
			// If several rows match, the last one wins; no match resets title and artist to empty
			// and albumId to -1.
			if (cursor.moveToFirst()) {
				do {
					trackTitle = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
					trackArtist = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
					// Integer.valueOf throws NumberFormatException if ALBUM_ID is null or not
					// numeric.
					albumId = Integer.valueOf(cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM_ID)));
				} 
				while (cursor.moveToNext());
			}
			else {
				// reset
				trackTitle = "";
				trackArtist = "";
				albumId = -1;
			}
			
			cursor.close();
			
			cachedPlayId = playId;
		}
	}
	
	public String getTrackTitle() {
		refreshTrackInfo();
		return trackTitle;
	}
	
	public String getTrackArtist() {
		refreshTrackInfo();
		return trackArtist;
	}

	public void restorePreferences(SharedPreferences preferences) {
		setPlayLoop(preferences.getBoolean("PlayLoop", false));
		setPlayShuffle(preferences.getBoolean("PlayShuffle", false));
		setEqualizerOn(preferences.getBoolean("EqualizerOn", false));
		
		// Band keys are "EqualizerBand0" through "EqualizerBand9"; a missing key restores 0.
		for (int i = 0; i < 10; ++i) {
			setEqualizerBand(i, preferences.getFloat("EqualizerBand" + String.valueOf(i), 0.0f));
		}
		
	}
	
	public void savePreferences(SharedPreferences preferences) {
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("PlayLoop", playLoop);
		editor.putBoolean("PlayShuffle", playShuffle);
		editor.putBoolean("EqualizerOn", equalizerOn);
		
		for (int i = 0; i < 10; ++i) {
			editor.putFloat("EqualizerBand" + String.valueOf(i), equalizerBands[i]);
		}
		
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	public void checkBluetoothSaveMode() {
		// This flag gates frame delivery to the listener in FrameUpdateTask; enterSaveMode clears
		// it.
		frameUpdatesOn = true;
		
		try {
			if (service != null) {
				AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				bluetoothA2dpOn = audioService.isBluetoothA2dpOn();
				// The service is put into audio save mode only while Bluetooth A2DP output is
				// active.
				service.setAudioSaveMode(bluetoothA2dpOn);
			}
		}
		catch (RemoteException re) {}
	}
	
	public void enterSaveMode() {
		frameUpdatesOn = false;
		
		try {
			if (service != null) {
				service.setAudioSaveMode(true);
			}
		}
		catch (RemoteException re) {}
	}

}
