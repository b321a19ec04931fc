/*
 * Keeps a block of album tiles: each added AlbumItem goes into a list used for lookup by title and
 * into a padded AutoGridLayout that displays it.
 */
package com.brivirex.Select;

import android.content.Context;

import com.brivirex.controls.AutoGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class AlbumGroup extends TouchableItem {

    private ArrayList albums;
    private AutoGridLayout listView;

    public AlbumGroup(Context context) {
        super(context);
        albums = new ArrayList();
        listView = new AutoGridLayout(context);
        // Converts 5 density-independent pixels to pixels, e.g. 10 px at density 2.0.
        int padding = (int) (5F * getResources().getDisplayMetrics().density);
        listView.setPadding(padding, 0, padding, 0);
        addView(listView);
    }

    /**
     * Linear scan with an exact, case-sensitive comparison, returning the first tile whose title
     * matches or null.
     */
    public final AlbumItem findAlbum(String title) {
        for (Iterator iterator = albums.iterator(); iterator.hasNext();) {
            AlbumItem albumitem = (AlbumItem) iterator.next();
            if (title.compareTo(albumitem.getTitle()) == 0) return albumitem;
        }

        return null;
    }

    public final void addAlbum(AlbumItem albumitem) {
        albums.add(albumitem);
        listView.addItem(albumitem);
    }
}
