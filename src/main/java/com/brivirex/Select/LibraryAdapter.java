/*
 * Loads every named genre from the media store and turns the genres into prebuilt list views. A
 * letter header is added whenever the index letter changes, then a GenreGroup holds the genre
 * tiles that share that letter. getView hands out these stored views by position, while indexOf
 * and findEntry map a header label or a genre name back to a list position. Tile touches go to the
 * item listener and to a ClickDetector, whose single taps reach the listener through
 * AdapterTouchListener, and selectEntry keeps at most one tile highlighted.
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
import com.brivirex.engine.AlbumArtCache;
import com.brivirex.utils.ClickDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Builds a flat list of letter headers and genre groups from the genres in the media store;
 * each list row is an already created view.
 */
public final class LibraryAdapter extends BaseAdapter implements EntryStore, ArtistListener
{
    private static final String[] GENRE_PROJECTION = new String[]{"_id", "name"};
    /**
     * Index letter of the last header added; a genre whose letter differs starts a new header and
     * group.
     */
    private char lastLetter;
    /**
     * Package-visible so AdapterTouchListener can forward single taps to it.
     */
    GenreItemListener itemListener;
    private Context context;
    private ArrayList items;
    private SelectableItemView selectedView;
    /**
     * Group receiving tiles for the current letter; each new header resets it to null, so the next
     * tile opens a new group.
     */
    private GenreGroup currentSection;
    /**
     * Name index built with SearchOverlay.addToIndex and handed out by getEntries.
     */
    private TreeMap sectionIndex;
    private ClickDetector scrollHelper;

    public LibraryAdapter(Context context)
    {
        this.items = new ArrayList();
        this.sectionIndex = new TreeMap();
        this.lastLetter = 0;

        this.context = context;
        this.scrollHelper = new ClickDetector(new AdapterTouchListener(this), false);
    }

    @Override
    public final int indexOf(String name)
    {
        // The position counts every list row, headers and groups alike, so the result is directly
        // a list position; -1 means no header has that exact label.
        int position = 0;
        Iterator i = items.iterator();

        ArtistLetterHeader sectionItem;
        ListItem item;

        while (i.hasNext())
        {
            item = (ListItem) i.next();
            if (ArtistLetterHeader.class.isInstance(item))
            {
                sectionItem = (ArtistLetterHeader) item;
                if (name.compareTo(sectionItem.label) == 0)
                {
                    return position;
                }
            }
            ++position;
        }

        return -1;
    }

    @Override
    public final SelectableItemView findEntry(String name, int[] positionOut, int[] topOut)
    {
        // Returns the tile with that name. If the arrays are given, it also stores the position of
        // the tile's group row and the tile's top, which getTop measures within the tile's parent
        // grid rather than the list.
        int position = 0;

        GenreGroup section;
        GenreItemView sectionItem;
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            ListItem item = (ListItem) i.next();
            if (GenreGroup.class.isInstance(item))
            {
                section = (GenreGroup) item;
                sectionItem = section.findItemByName(name);
                if (sectionItem != null)
                {
                    if (positionOut != null)
                    {
                        positionOut[0] = position;
                    }

                    if (topOut != null)
                    {
                        topOut[0] = sectionItem.getTop();
                    }

                    return sectionItem;
                }
            }
            ++position;
        }

        return null;
    }

    /**
     * Neither items, sectionIndex nor lastLetter is reset here, so a second call appends to what
     * the first built.
     */
    public final void loadGenres()
    {
        // Scratch buffer reused across genres for up to four album ids that have cover art.
        int[] albumIds = new int[4];

        Uri genres = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        // Genres arrive sorted by name ignoring case, so the header and group logic below sees
        // them in alphabetical order.
        Cursor query = this.context.getContentResolver().query(genres, GENRE_PROJECTION, null, null, "name COLLATE NOCASE");

        if (query.moveToFirst())
        {
            int idColumn = query.getColumnIndex("_id");
            int nameColumn = query.getColumnIndex("name");

            do
            {
                int id = query.getInt(idColumn);
                String name = query.getString(nameColumn);

                // Null or empty names are skipped and get no tile or index entry.
                if (name != null && name.length() > 0)
                {
                    Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", id);
                    // Members are sorted by album_id so equal ids are adjacent. This lets the loop
                    // count distinct albums by comparing each id with the previous one only.
                    Cursor albumCursor = this.context.getContentResolver().query(members, new String[]{"album_id"}, null, null, "album_id");

                    // A genre with no member rows gets no tile.
                    if (albumCursor.moveToFirst())
                    {
                        int prevAlbumId = -1;
                        int albumIdColumn = albumCursor.getColumnIndex("album_id");
                        int albumIdIndex = 0;
                        int numAlbums = 0;

                        // Counts the distinct albums and collects up to four that have cover art.
                        do
                        {
                            int albumId = albumCursor.getInt(albumIdColumn);
                            // For ids 7, 7, 9, 12 with art only for 7 and 12, numAlbums ends at 3
                            // and the buffer holds 7 and 12.
                            if (prevAlbumId != albumId)
                            {
                                numAlbums++;
                                if (albumIdIndex < 4 && AlbumArtCache.hasAlbumArt(albumId))
                                {
                                    albumIds[albumIdIndex++] = albumId;
                                }

                                prevAlbumId = albumId;
                            }
                        } while (albumCursor.moveToNext());

                        int[] albumIdArray = null;
                        // Stays null when no album has art, and setAlbumIds is then not called.
                        // Fewer than four ids are copied to an array of exact length, while four
                        // hand over the buffer itself.
                        if (albumIdIndex != 0)
                        {
                            if (albumIdIndex == 4)
                            {
                                albumIdArray = albumIds;
                            }
                            else
                            {
                                albumIdArray = Arrays.copyOf(albumIds, albumIdIndex);
                            }
                        }

                        if (name != null)
                        {
                            char letter = SearchOverlay.indexLetter(name);

                            if (letter != lastLetter)
                            {
                                lastLetter = letter;
                                ArtistLetterHeader header = new ArtistLetterHeader(this.context);

                                header.setLabel(String.valueOf(letter));
                                this.items.add(header);
                                this.currentSection = null;
                            }
                            GenreItemView genreItem = new GenreItemView(this.context);

                            genreItem.key = name;
                            genreItem.setName(name);
                            if (albumIdArray != null)
                            {
                                genreItem.setAlbumIds(albumIdArray);
                            }
                            // The count is the genre's number of albums; setNumAlbums shows it from
                            // 3 on.
                            genreItem.setNumAlbums(numAlbums);
                            // Touches on the tile come back to onItemTouch.
                            genreItem.setTouchListener(this);

                            if (this.currentSection == null)
                            {
                                this.currentSection = new GenreGroup(this.context);
                                this.items.add(this.currentSection);
                            }
                            this.currentSection.addItem(genreItem);
                            SearchOverlay.addToIndex(name, this.sectionIndex);
                            // Called for each added tile, so an attached list refreshes while
                            // loading runs.
                            this.notifyDataSetChanged();
                        }
                    }

                    albumCursor.close();
                }
            } while (query.moveToNext());
        }

        query.close();
    }

    public final void setItemListener(GenreItemListener listener)
    {
        this.itemListener = listener;
    }

    @Override
    public final void selectEntry(SelectableItemView item)
    {
        // Clearing the previous tile first keeps at most one highlighted; passing null only clears
        // it.
        if (this.selectedView != null)
        {
            this.selectedView.setItemSelected(false);
        }

        this.selectedView = item;
        if (this.selectedView != null)
        {
            this.selectedView.setItemSelected(true);
        }
    }

    @Override
    public final void onItemTouch(ListItem item, boolean down, MotionEvent motionEvent)
    {
        // Without a listener the touch is dropped and the ClickDetector sees nothing either, so no
        // taps are detected.
        if (this.itemListener != null)
        {
            this.itemListener.onItemTouch((GenreItemView) item, down, motionEvent);
            this.scrollHelper.onTouch(item, motionEvent);
        }
    }

    @Override
    public final SortedMap getEntries()
    {
        // The live map is returned, so callers see later additions.
        return this.sectionIndex;
    }

    @Override
    public final int getCount()
    {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i)
    {
        // Returns only the position; the view itself comes from getView.
        return Integer.valueOf(i);
    }

    @Override
    public final long getItemId(int i)
    {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup)
    {
        // convertView is ignored: each position maps to the same prebuilt view.
        return (View) this.items.get(i);
    }
}
