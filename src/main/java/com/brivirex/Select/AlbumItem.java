/*
 * Album tile inflated from a layout with title, artist and cover views. Its getters and setters
 * read and write those views directly, and a change of selection swaps its background colours.
 */
package com.brivirex.Select;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;

public class AlbumItem extends TouchableItem {

    public String key;
    private AlbumCover cover;
    private TextView artistView, titleView;

    public AlbumItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Layout.album_item, this, true);
        titleView = (TextView) findViewById(Id.Title);
        cover = (AlbumCover) findViewById(Id.Image);
        artistView = (TextView) findViewById(Id.Artist);
        // Requests selected and then unselected, so at least one of the two calls differs from
        // isSelected() and paints the colours.
        setItemSelected(true);
        setItemSelected(false);
    }

    public String getArtist() {
        return artistView.getText().toString();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setAlbumId(int albumId) {
        cover.setAlbumCover(albumId);
    }

    public void setArtist(String artist) {
        artistView.setText(artist);
    }

    public void setItemSelected(boolean selected) {
        // Colours are repainted only when the requested state differs from the current one, while
        // the super call runs in both cases.
        if (super.isSelected() != selected) {
            findViewById(Id.Description).setBackgroundColor(selected ? 0xa033b5e5 : 0xa0000000);
            setBackgroundColor(selected ? 0xff0099cc : 0xff000000);
        }
        super.setItemSelected(selected);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
