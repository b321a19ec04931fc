package com.brivirex.Select;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivirex.engine.Playlist;
import com.brivirex.engine.TrackInfo;
import com.brivirex.utils.ClickDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the playlist view, supports expanding playlists
 * displaying their tracks
 * 
 */
public final class PlaylistListAdapter extends BaseAdapter implements TouchListener {

    /**
     * Set by ensureLoaded and cleared by deactivate; while true, ensureLoaded does nothing, so
     * playlists are read from storage once until deactivate is called.
     */
    private boolean active = false;
    private Context context;
    /**
     * The one header whose tracks are currently spliced into items; null when every playlist is
     * collapsed.
     */
    private PlaylistHeader expandedHeader;
    /**
     * Flat list of rows as the list view sees them: each header is followed directly by its tracks
     * while it is expanded.
     */
    private ArrayList<SelectItemView> items = new ArrayList<>();
    /**
     * Keyed by display name, so two playlists with the same name leave only the later header
     * reachable by indexOfHeader.
     */
    private HashMap headersByName = new HashMap();
    private ContentResolver resolver;
    private ClickDetector touchDispatcher;
    /**
     * Package-private so PlaylistTapListener can call it directly.
     */
    SelectionListener listener;
    /**
     * -1 means no track is playing; compared against TrackInfo.id when rows are built or
     * refreshed.
     */
    private int playingTrackId = -1;
    private final String[] PROJECTION = new String[] { "album_id", "artist", "title", "duration", "_data"};

    /**
     * Constructor
     * 
     * @param context Context to use
     */
    public PlaylistListAdapter(Context context) {
        resolver = context.getContentResolver();
        this.context = context;
        // Touches forwarded in onItemTouch are turned into single and double taps by
        // PlaylistTapListener, which calls back into listener.
        touchDispatcher = new ClickDetector(new PlaylistTapListener(this));
    }

    /**
     * Unlike file headers, smart headers get no filePath and no setInfo call here.
     */
    private SmartPlaylistHeader addSmartPlaylist(String name, int type) {
        SmartPlaylistHeader item = new SmartPlaylistHeader(context, type);
        item.setClickable(false);
        // The adapter is the header's touch listener, so its touches arrive in onItemTouch.
        item.setTouchListener(this);
        item.setName(name);
        // Added to headersByName as well as items so indexOfHeader can find smart playlists by
        // name.
        headersByName.put(name, item);
        items.add(item);
        return item;
    }

    /**
     * Also drops expandedHeader, because the header it points to is no longer in items.
     */
    private void clearItems() {
        expandedHeader = null;
        items.clear();
        headersByName.clear();
        notifyDataSetChanged();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Must agree with isEnabled, which returns false for every row.
        return false;
    }

    @Override
    public final int getCount() {
        // Counts all headers plus the track rows of the one expanded header.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself; callers needing the row object use getView or indexOfItem
        // instead.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        // IDs are positions, so they shift whenever rows are inserted, removed, expanded or
        // collapsed.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row is a prebuilt view from items and convertView is ignored, so no type is
        // reported for recycling.
        return -1;
    }

    /**
     * Returns the index of a {@link SelectItemView}, (0 is the first item)
     * 
     * @param item Item for which the index will be returned
     * @return Index of the item, -1 if {@code item} was not found in the adapter
     */
    public final int indexOfItem(SelectItemView item) {
        return items.indexOf(item);
    }

    /**
     * Returns the index of the item for a playlist name, (the first item at index 0, the second item
     * at index 1 etc.)
     * 
     * @param playlistName Name of the playlist for which the index will be returned
     * @return Index of the item whose name corresponds to the playlistName, -1 if such
     *         item was not found
     */
    public final int indexOfHeader(String playlistName) {
        // An unknown name gives null, and indexOf(null) then returns -1 because items never holds
        // null.
        PlaylistHeader header = (PlaylistHeader) headersByName.get(playlistName);
        return items.indexOf(header);
    }

    /**
     * Make sure the adapter will show playlists when added to a {@link AdapterView}
     */
    public final void ensureLoaded() {
        if (!active) {
            // loadPlaylists clears items first, so any expanded state from before is dropped.
            PlaylistHeader firstHeader = loadPlaylists();
            if (firstHeader != null) {
                // Expands the last header added without notifying; with no playlist files that is
                // the "Most Played" smart playlist.
                setHeaderExpanded(firstHeader, true, false);
            }
            active = true;
        }
    }

    /**
     * Pass -1 to clear the marker, as long as no track has the id -1.
     */
    final void setPlayingTrackId(int trackId) {
        // Clears the marker on the previously playing track before setting it on the new one, so
        // at most one visible row is marked playing.
        for (SelectItemView item : items) {
            if (TrackItem.class.isInstance(item)) {
                TrackItem track = (TrackItem) item;
                // Only rows currently in items are updated; collapsed tracks are refreshed from
                // playingTrackId when their header is expanded again.
                if (track.getTrack().id == playingTrackId) track.setPlaying(false);
                // Both checks run on each row, so passing the id that is already playing leaves
                // that track marked.
                if (track.getTrack().id == trackId) track.setPlaying(true);
            }
        }
        // Stored only after the loop, which still needs the old id to clear the previous marker.
        playingTrackId = trackId;
    }

    /**
     * Insert an item into the adapter
     * 
     * @param position Position where the item should be inserted (first item
     *            is at position 0, second at position 1 etc.
     * @param view Item to be inserted
     */
    public final void insertItem(int position, SelectItemView view) {
        // Callers must keep the header-then-tracks order of items, since findHeaderFor walks
        // backwards from an item to its header.
        items.add(position, view);
        // Notifies on every call, so inserting many rows redraws once per row.
        notifyDataSetChanged();
    }

    @Override
    public final boolean isEnabled(int position) {
        // No row is enabled in the list view's sense; taps reach the adapter through onItemTouch
        // and touchDispatcher instead.
        return false;
    }

    /**
     * Find the playlist header item for a specified {@link SelectItemView}, the specified
     * item can be a {@link TrackItemView} or a {@link PlaylistHeader}
     * 
     * @param item Item for which to find the playlist header
     * @return PlaylistHeader for the item to be found, null if not found.
     */
    public final PlaylistHeader findHeaderFor(SelectItemView item) {
        // Scans upward from the item until a header is reached; an item not in the adapter starts
        // at -1 and gives null at once.
        for (int i = indexOfItem(item); i >= 0; i--) {
            SelectItemView itemView = (SelectItemView) items.get(i);
            if (PlaylistHeader.class.isInstance(itemView)) return (PlaylistHeader) itemView;
        }
        return null;
    }

    /**
     * Removes all items and invalidates the internal state, use this method to
     * completely reset the adapter when need to start over with a fresh copy of
     * the playlists.
     */
    public final void deactivate() {
        if (active) {
            // clearItems notifies the list view, so an attached view empties at once.
            clearItems();
            active = false;
        }
    }

    /**
     * Removes an item from the adapter
     * 
     * @param index Index of the item to be removed (first item is at index 0,
     *            second at index 1 etc.)
     */
    public final void removeItem(int index) {
        // Does not update headersByName or expandedHeader, so callers removing a header must keep
        // those consistent.
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Load the smart playlists and all playlists from the external storage and return the
     * last PlaylistHeader that was added
     * 
     * @return PlaylistHeader of the last playlist that was added
     */
    protected final PlaylistHeader loadPlaylists() {
        // Clears first so calling this again rebuilds the list instead of adding duplicate
        // headers.
        clearItems();
        // Playlist files live in Select/Playlists under the external storage root.
        File root = Environment.getExternalStorageDirectory();
        File appRoot = new File(root, "Select/");
        // mkdir results are ignored; if the directory cannot be created, listFiles on it returns
        // null and only the smart playlists are listed.
        appRoot.mkdir();
        File playlistDir = new File(appRoot, "Playlists/");
        playlistDir.mkdir();

        // Smart playlists always come first, in this order; the type numbers 1 to 3 select the
        // query in SmartPlaylistHeader.onExpand.
        PlaylistHeader lastPlaylist = addSmartPlaylist("Recently Added", 1);
        lastPlaylist = addSmartPlaylist("Recently Played", 2);
        lastPlaylist = addSmartPlaylist("Most Played", 3);

        File[] files = playlistDir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            // Hidden files and files without the ".playlist" extension are skipped.
            if (file.isFile() && !name.startsWith(".") && name.endsWith(".playlist")) {
                // One-element arrays act as out-parameters that readPlaylistSummary fills in.
                int[] numTracks = new int[1];
                int[] totalDuration = new int[1];
                // Only the counts are read here; track rows are built when the header is first
                // expanded.
                Playlist.readPlaylistSummary(file, numTracks, totalDuration);
                // Removes the extension and its dot: "Party.playlist" (14 chars) minus 8 minus 1
                // leaves "Party".
                String playlistName = name.substring(0, name.length() - "playlist".length() - 1);
                // listFiles returns files in no guaranteed order, so the order of file headers,
                // and the header returned, can differ between runs.
                lastPlaylist = addPlaylistItem(file.getAbsolutePath(), playlistName,
                        numTracks[0], totalDuration[0]);
            }
        }
        return lastPlaylist;
    }

    private PlaylistHeader addPlaylistItem(String filePath, String playlistName, int trackNum,
            int totalDuration) {
        PlaylistHeader item = new PlaylistHeader(context);
        item.setClickable(false);
        item.filePath = filePath;
        item.setTouchListener(this);
        item.setName(playlistName);
        item.setInfo(trackNum, totalDuration);
        headersByName.put(playlistName, item);
        // Appended at the end, so headers appear in the order they are added.
        items.add(item);
        return item;
    }

    @Override
    public final View getView(int row, View convertView, ViewGroup parent) {
        // Rows are always the stored views; convertView is never reused, since each row keeps its
        // own state.
        return (View) items.get(row);
    }

    /**
     * Reload a playlist in the adapter
     * 
     * @param playlist Item of the playlist to be reloaded
     */
    public final void reloadPlaylist(PlaylistHeader playlist) {
        // A collapsed playlist is left alone; it reloads from its file the next time it expands.
        if (playlist.isExpanded()) {
            setHeaderExpanded(playlist, false, false);
            // setLoaded(false) drops the cached track views so the expand below rebuilds them from
            // the playlist source.
            playlist.setLoaded(false);
            // Only this last step notifies, so the list view redraws once for the whole collapse
            // and re-expand.
            setHeaderExpanded(playlist, true, true);
        }
    }

    /**
     * Expand or collapse a PlaylistHeader
     * 
     * @param header Item of the playlist to expand or collapse
     * @param expanded If true, the playlist will be expanded. If false the
     *            playlist will be collapsed
     */
    public final void setHeaderExpanded(PlaylistHeader header, boolean expanded,
            boolean notify) {
        // Calling with the current state does nothing, which avoids adding or removing track rows
        // twice.
        if (expanded != header.isExpanded()) {
            // The flag is set before collapsing the previous header, so if header is already
            // expandedHeader the nested call sees nothing to change.
            header.setExpanded(expanded);

            if (expanded) {
                // Only one playlist is expanded at a time, collapse the previous one
                if (expandedHeader != null) setHeaderExpanded(expandedHeader, false, false);
                // Smart playlists run their query here and mark themselves unloaded, so they are
                // rebuilt on every expand.
                header.onExpand();
                // Rows are built only when not loaded; a file playlist builds them on its first
                // expand and reuses them until setLoaded(false).
                if (!header.isLoaded()) {
                    Playlist playlist = header.getPlaylist();
                    // -1 hides track numbers; otherwise numbering starts at 1 and counts up for
                    // each track.
                    int trackNum = header.getShowTrackNum() ? 1 : -1;
                    // The raw list is cast per element; an element that is not a TrackInfo throws
                    // ClassCastException here.
                    for (TrackInfo track : (ArrayList<TrackInfo>) playlist.tracks) {
                        TrackItem trackItem = new TrackItem(context, track.dateAdded);
                        trackItem.setMovable(header.isMovable());
                        trackItem.setTrack(track);
                        trackItem.setTrackNum(trackNum);
                        // Marked from playingTrackId, so a track that is playing shows as such as
                        // soon as it appears.
                        trackItem.setPlaying(playingTrackId == track.id);
                        trackItem.setClickable(false);
                        trackItem.setTouchListener(this);
                        // The row goes to the header first; it reaches items only through the
                        // insert loop below.
                        header.addTrack(trackItem);
                        // With numbering on, three tracks get 1, 2 and 3; with it off every track
                        // keeps -1.
                        if (trackNum != -1) trackNum++;
                    }
                    // Recomputed from the loaded tracks, replacing the summary read when the file
                    // was listed.
                    header.setInfo(playlist.tracks.size(), playlist.getTotalDuration());
                    // Set after setInfo, so a reload through setLoaded(false) rebuilds both rows
                    // and counts.
                    header.setLoaded(true);
                }

                // The header must already be in items; otherwise i is -1 and the tracks would be
                // inserted from row 0.
                int i = items.indexOf(header);
                for (TrackItemView item : (ArrayList<TrackItemView>) header.getTracks()) {
                    // Cached rows may hold an old playing flag from when the header was last
                    // expanded.
                    item.setPlaying(playingTrackId == item.getTrack().id);
                    // Pre-increment inserts the tracks right after the header, in playlist order.
                    items.add(++i, item);
                }
                // Set after the nested collapse, which has already cleared the previous value.
                expandedHeader = header;
            } else {
                // Collapsing some other header leaves expandedHeader pointing at the expanded one.
                if (expandedHeader == header) expandedHeader = null;
                // Same precondition as expanding: with the header missing, i is -1 and rows would
                // be removed from index 0.
                int i = items.indexOf(header);
                // Deletes one row per cached track at the position just after the header; this
                // relies on the header's tracks still sitting directly below it.
                for (Object unused : header.getTracks())
                    items.remove(i + 1);
            }
            // Callers batching several changes pass false and notify once at the end.
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onItemTouch(SelectItemView item, boolean down, MotionEvent event) {
        if (listener != null) {
            // The listener sees each raw touch before tap detection runs on it.
            listener.onItemTouch(item, down, event);
            // Taps are only detected while a listener is set; PlaylistTapListener calls listener without
            // a null check.
            touchDispatcher.onTouch(item, event);
        }
    }

    @Override
    public final void onItemMenu(SelectItemView item) {
        if (listener != null) {
            // Menu requests are dropped while no listener is set.
            listener.onItemMenu(item);
        }
    }

    /**
     * Setting null stops both touch forwarding and tap detection.
     */
    public final void setListener(SelectionListener listener) {
        this.listener = listener;
    }
}
