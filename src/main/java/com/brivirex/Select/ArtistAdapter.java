/*
 * Builds the artist list from MediaStore and hands its prebuilt views to a list. loadArtists walks
 * the artists in the provider's order, adds a letter header whenever the index letter changes, and
 * collects the artists that follow into one ArtistGroup row, while also filling a letter index.
 * findEntry and indexOf scan the same items list, so the positions they give are adapter
 * positions. Touches from artist items come back through onItemTouch, and selectEntry keeps at
 * most one item selected.
 */
package com.brivirex.Select;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivirex.controls.SearchOverlay;
import com.brivirex.utils.ClickDetector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ArtistAdapter extends BaseAdapter
        implements EntryStore, ArtistListener {

    private static final String ARTIST_COLUMNS[] = {"artist", "number_of_albums", "artist_key"};
    ArtistTouchListener itemListener;
    private Context context;
    private ClickDetector dragHelper;
    /**
     * Letter of the previously loaded artist; the initial '\0' makes sure the first artist gets a
     * header.
     */
    private char lastLetter;
    private TreeMap letterIndex;
    private SelectableItemView selectedItem;
    /**
     * Group that receives new artists; it is reset to null at each new header, so the next artist
     * opens a new group.
     */
    private ArtistGroup section;
    private ArrayList items;

    public ArtistAdapter(Context context) {
        items = new ArrayList();
        letterIndex = new TreeMap();
        lastLetter = '\0';
        this.context = context;
        dragHelper = new ClickDetector(new ArtistTouchCallback(this), false);
    }

    /**
     * position and top are optional one-element out-arrays. position receives the index of the
     * group row in items, with headers counted, and top receives the artist view's getTop().
     * Returns null when no group holds the key.
     */
    public final SelectableItemView findEntry(String artistKey, int position[], int top[]) {
        Iterator iterator = items.iterator();

        for (int i = 0; iterator.hasNext(); ) {
            ListItem listitem = (ListItem) iterator.next();
            if (ArtistGroup.class.isInstance(listitem)) {
                ArtistItem artistitem = ((ArtistGroup) listitem).findArtist(artistKey);
                if (artistitem != null) {
                    if (position != null) {
                        position[0] = i;
                    }
                    if (top != null) {
                        top[0] = artistitem.getTop();
                    }
                    return artistitem;
                }
            }
            i++;
        }

        return null;
    }

    public final SortedMap getEntries() {
        return letterIndex;
    }

    public final int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the row view.
     */
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * convertView is ignored because every row is a view built in loadArtists and kept in items.
     */
    public final View getView(int i, View view, ViewGroup viewgroup) {
        return (View) items.get(i);
    }

    /**
     * Returns the position of the header whose label equals the letter, or -1 if there is none.
     */
    public final int indexOf(String letter) {
        Iterator iterator = items.iterator();
        int i = 0;

        while (iterator.hasNext()) {
            ListItem listitem = (ListItem) iterator.next();
            if (ArtistLetterHeader.class.isInstance(listitem) && letter.compareTo(((ArtistLetterHeader) listitem).label) == 0) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Rows with a null name or key are skipped. items, lastLetter and section are fields, so a
     * second call appends after the existing rows.
     */
    public final void loadArtists() {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, ARTIST_COLUMNS, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String artist = cursor.getString(cursor.getColumnIndex("artist"));
                int numAlbums = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
                String artistKey = cursor.getString(cursor.getColumnIndex("artist_key"));
                if (artist != null && artistKey != null) {
                    char letter = SearchOverlay.indexLetter(artist);
                    // A header is added for each change of letter, not once per letter. Abba, Air,
                    // Beck give A, [Abba, Air], B, [Beck], but an order of Abba, Beck, Air would
                    // give A twice.
                    if (letter != lastLetter) {
                        lastLetter = letter;
                        ArtistLetterHeader header = new ArtistLetterHeader(context);
                        header.setLabel(String.valueOf(letter));
                        items.add(header);
                        section = null;
                    }
                    ArtistItem item = new ArtistItem(context);
                    item.artistKey = artistKey;
                    item.setArtist(artist);
                    item.setNumAlbums(numAlbums);
                    item.setTouchListener(this);
                    if (section == null) {
                        section = new ArtistGroup(context);
                        items.add(section);
                    }
                    section.addArtist(item);
                    SearchOverlay.addToIndex(artist, letterIndex);
                    notifyDataSetChanged();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public final void selectEntry(SelectableItemView view) {
        if (selectedItem != null) {
            selectedItem.setItemSelected(false);
        }
        selectedItem = view;
        if (selectedItem != null) {
            selectedItem.setItemSelected(true);
        }
    }

    @Override
    public final void onItemTouch(ListItem view, boolean flag, MotionEvent motionevent) {
        // With no listener set, touches are dropped and the ClickDetector is not fed either.
        if (itemListener != null) {
            itemListener.onItemTouch(view, flag, motionevent);
            dragHelper.onTouch(view, motionevent);
        }
    }

    public final void setItemListener(ArtistTouchListener artisttouchlistener) {
        itemListener = artisttouchlistener;
    }

}
