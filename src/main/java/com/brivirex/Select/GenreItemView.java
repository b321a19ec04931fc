/*
 * One genre tile: it inflates the artist_item layout into itself and offers setters for the name,
 * the album cover stack and the album count, and it shows a highlight background while selected.
 * The key field holds the genre name, which LibraryAdapter sets alongside the shown name.
 */
package com.brivirex.Select;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brivirex.controls.AlbumCoverStack;

public class GenreItemView extends ListItem
{
    public String key;
    private TextView infoView;
    private AlbumCoverStack coverView;
    private TextView artistView;

    public GenreItemView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(Layout.artist_item, this, true);

        this.infoView = (TextView) findViewById(Id.Info);
        this.coverView = (AlbumCoverStack) findViewById(Id.Image);
        this.artistView = (TextView) findViewById(Id.Artist);

        // Selecting and then deselecting forces the background to be set. The view starts
        // unselected, so setItemSelected(false) alone would leave the background untouched.
        this.setItemSelected(true);
        this.setItemSelected(false);
    }

    public String getName()
    {
        return this.artistView.getText().toString();
    }

    public void setAlbumIds(int[] albumIds)
    {
        this.coverView.setAlbumCovers(albumIds);
    }

    @Override
    public void setItemSelected(boolean selected)
    {
        // The colour changes only on a real state change. super.setItemSelected then records the
        // state through the FrameLayout setter, since setSelected itself is empty.
        if (super.isSelected() != selected)
        {
            setBackgroundColor(selected ? Color.rgb(0, 153, 204) : Color.TRANSPARENT);
        }
        super.setItemSelected(selected);
    }

    public void setName(String name)
    {
        this.artistView.setText(name);
    }

    /**
     * Below 3 the count text is hidden; from 3 on it is shown.
     */
    public void setNumAlbums(int numAlbums)
    {
        if (numAlbums < 3)
        {
            this.infoView.setVisibility(View.GONE);
        }
        else
        {
            this.infoView.setVisibility(View.VISIBLE);
            // For 5 albums the text reads "5"; for 2 it stays hidden.
            this.infoView.setText(String.valueOf(numAlbums));
        }
    }
}
