package com.brivirex.Select;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brivirex.controls.OverlayMenu;
import com.brivirex.controls.ProgressDialog;
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.engine.ArtistAlbumIndex;
import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.history.HistoryDbHelper;
import com.brivirex.history.RequestHistory;
import com.brivirex.service.PlayerListener;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.DragController;
import com.brivirex.utils.ResourceCache;
import com.brivirex.utils.TouchDispatcher;

/**
 * The main Activity: builds the main view, binds the player service and routes touch, back and
 * menu events. View 0 is the main view, view 1 the visuals.
 */
public final class SelectApp extends Activity implements PlayerListener, FragmentManager.OnBackStackChangedListener
{
    /** Non-null while a rescan started from the app runs. */
    ProgressDialog progressDialog;
    /** The main view; it rebuilds the collection after a media scan. */
    MainView library;
    private VisualsView visualsView;
    private PlayerServiceConnection connection;
    private MediaScanReceiver scanReceiver;
    private SharedPreferences preferences;
    /**
     * Starts at 0, matching the main view that onCreate shows first.
     */
    private int currentView;
    /**
     * Seconds without a touch before playing music switches to the visuals; 0 or less turns it
     * off.
     */
    private int visualizerTimeout;
    /**
     * Uptime of the last touch, resume or view switch; uptime ignores wall-clock changes.
     */
    private long lastTouchTime;

    /** No purchase can be confirmed in this build, so it reports the trial. */
    static boolean isFullVersion()
    {
        return false;
    }

    /** 1 Amazon, 2 web, anything else the default store. */
    final int getStoreType()
    {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("SelectPrefs", MODE_PRIVATE);
        ResourceCache.init(getResources());
        // Later code reaches the controller through DragController.getInstance(), not through this
        // reference.
        new DragController(this);
        AlbumArtCache.loadAlbumArt(getContentResolver());
        ArtistAlbumIndex.loadArtistAlbums(getContentResolver());
        RequestHistory.setDatabase(HistoryDbHelper.open(this));

        library = new MainView(this);
        library.initViews();
        setContentView(library);

        connection = new PlayerServiceConnection(this, getContentResolver(), this);
        // Built before binding, so playback callbacks that update or switch to it find it.
        visualsView = new VisualsView(this, connection);
        connection.bindPlayerService();

        scanReceiver = new MediaScanReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The scanner-finished broadcast carries a file URI; a filter with no data scheme would
        // not match it.
        filter.addDataScheme("file");
        registerReceiver(scanReceiver, filter);
        getFragmentManager().addOnBackStackChangedListener(this);
        applySettings();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming counts as a touch, so the visuals timeout starts over.
        lastTouchTime = SystemClock.uptimeMillis();
        connection.checkBluetoothSaveMode();
    }

    @Override
    protected void onPause()
    {
        // Saved on every pause, since the process can be killed afterwards without onDestroy
        // running.
        connection.savePreferences(preferences);
        library.saveCurrentPlaylist();
        connection.enterSaveMode();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(scanReceiver);
        connection.stopPlayerService(false);
        super.onDestroy();
    }

    @Override
    public void onServiceReady()
    {
        // Loop, shuffle and equalizer reach the service before the views read them back.
        connection.restorePreferences(preferences);
        library.setPlayerService(connection);
        if (!connection.isPlaylistSet())
        {
            library.loadCurrentPlaylist();
        }
    }

    @Override
    public void onPlaybackChanged()
    {
        // Returns early, so the visuals timeout below is checked only from the main view.
        if (currentView == 1)
        {
            visualsView.update();
            return;
        }
        library.update();
        if (visualizerTimeout > 0 && connection.isPlaying()
                && SystemClock.uptimeMillis() - lastTouchTime > visualizerTimeout * 1000L)
        {
            switchView(1);
        }
    }

    @Override
    public void onCloseRequested()
    {
        connection.savePreferences(preferences);
        library.saveCurrentPlaylist();
        connection.stopPlayerService(true);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every touch, even one consumed below, restarts the visuals timeout.
        lastTouchTime = SystemClock.uptimeMillis();
        // Overlay windows are not touchable: their zones get the input here first.
        MotionEvent e = TouchDispatcher.getInstance().dispatchTouchEvent(event);
        // Order matters: overlay zones, then dragging, then the main view, then normal dispatch.
        if (e == null || DragController.getInstance().onTouchEvent(e))
        {
            return true;
        }
        if (currentView == 0 && library.dispatchTouch(e))
        {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onBackPressed()
    {
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            // Back from the visuals returns to the main view instead of leaving.
            if (currentView == 1)
            {
                switchView(0);
                return;
            }
            // Only when the main view does not use Back does the default run.
            if (library.handleBack())
            {
                return;
            }
        }
        else if (getFragmentManager().popBackStackImmediate())
        {
            // The settings close here: a host's default Back may finish the Activity instead.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case Id.about:
                new AboutView(this).setDialogShowing(true);
                return true;
            case Id.rescan_music:
                // Kept so onMediaScanFinished can clear it; the broadcast asks for a scan from the
                // external storage root.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(Strings.rescan_music);
                progressDialog.show();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(Environment.getExternalStorageDirectory())));
                return true;
            case Id.preferences:
                // Hidden while the settings show; onBackStackChanged makes it visible again.
                library.setVisibility(View.GONE);
                getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment())
                        .addToBackStack(null).commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The settings screen closed: show the main view again with the new settings. */
    @Override
    public void onBackStackChanged()
    {
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            library.setVisibility(View.VISIBLE);
            applySettings();
        }
    }

    /** Reads the settings screen's values, with its defaults, into their consumers. */
    private void applySettings()
    {
        OverlayMenu.enabled = preferences.getBoolean("overlayAnimate", true);
        PlayerView.setSpectrumVisualizerMode(preferences.getString("spectrumVizualizer", "auto"));
        // Stored as a string, so it is parsed; a non-numeric value throws NumberFormatException.
        visualizerTimeout = Integer.parseInt(preferences.getString("visualizerTimeout", "120"));
        String powerMode = preferences.getString("powerMode", "screen_dim");
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // screen_dim fixes the window at 0.1 of full brightness; other modes use the system
        // setting.
        params.screenBrightness = "screen_dim".equals(powerMode) ? 0.1f
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
        // Only save_energy lets the screen turn off while this window shows.
        if ("save_energy".equals(powerMode))
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    final void onMediaScanFinished()
    {
        progressDialog = null;
    }

    final void onPlaylistSaved()
    {
        library.refreshCollection();
    }

    final void refreshLists()
    {
        // Posted: the touch that deleted a playlist still reaches its header, which must be in the
        // list until then.
        library.post(library::refreshCollection);
    }

    final MainView getPlaylistPanel()
    {
        return library;
    }

    final VisualsView getGlView()
    {
        return visualsView;
    }

    /** The visuals stay active while they fill the screen. */
    final boolean isGlViewPinned()
    {
        return currentView == 1;
    }

    /** While the visuals are active the playlist icons anchor on the collection. */
    final boolean isPlayerVisible()
    {
        return visualsView.spectrumMode;
    }

    final void setKeyboardVisible(Boolean visible, View view)
    {
        InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visible.booleanValue())
        {
            input.showSoftInput(view, 0);
        }
        else
        {
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The header hides while the keyboard shows and returns when it closes.
        library.setHeaderVisible(!visible.booleanValue());
    }

    final void switchView(int view)
    {
        if (currentView != view)
        {
            currentView = view;
            setContentView(view == 1 ? visualsView : library);
            // A switch counts as a touch, so the timeout restarts on either view.
            lastTouchTime = SystemClock.uptimeMillis();
        }
    }

    final void setEqualizerVisible(boolean visible)
    {
        library.setNowPlayingVisible(visible);
    }

    /** Starts a new playlist named after the artist, album, genre or playlist about to load. */
    public void setTitle(String title)
    {
        library.filterPlaylist(title);
    }

    /**
     * Adds the tracks after the playing item (next) or at the end, in order; with play, the first
     * added track starts.
     */
    final void loadPlaylist(Playlist playlist, boolean next, boolean play)
    {
        int firstItemId = -1;
        int itemId = -1;
        for (Object track : playlist.tracks)
        {
            // The second argument is true only for the first track when next is set; with next,
            // later tracks pass the previous itemId so they follow it, and without next every call
            // gets false and -1.
            itemId = library.getItemIdForTrack((TrackInfo) track, next && itemId < 0, next ? itemId : -1);
            // Keeps the first non-negative id; a track given -1 leaves the choice to the next one.
            if (firstItemId < 0)
            {
                firstItemId = itemId;
            }
        }
        // An empty playlist leaves firstItemId at -1, so nothing starts.
        if (play && firstItemId >= 0)
        {
            startTrack(playlist.getFirstTrack(), firstItemId);
        }
    }

    final void playTrack(TrackInfo track)
    {
        // Same placement arguments as the first track of loadPlaylist with next set.
        startTrack(track, library.getItemIdForTrack(track, true, -1));
    }

    final void queueTrack(TrackInfo track, boolean next, int index)
    {
        library.getItemIdForTrack(track, next, index);
    }

    private void startTrack(TrackInfo track, int itemId)
    {
        connection.playTrack(track.id, track.title, track.artist, track.albumId, track.path, itemId);
        connection.setControl(1, 0, 1.0F);
    }
}
