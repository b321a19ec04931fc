/*
 * Keeps the genre tiles of one group in two places: in the AutoGridLayout held as header, which is
 * the only child this class adds and which lays the tiles out, and in a list used to search them
 * by name. Every tile goes through addItem so the two stay in step, and LibraryAdapter.findEntry
 * relies on findItemByName to locate a genre.
 */
package com.brivirex.Select;

import android.content.Context;

import com.brivirex.controls.AutoGridLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Groups consecutive genre tiles into one grid row under a letter header.
 */
public class GenreGroup extends ListItem
{
    private ArrayList items;
    private AutoGridLayout header;

    public GenreGroup(Context context)
    {
        super(context);
        this.items = new ArrayList();
        this.header = new AutoGridLayout(context);
        addView(this.header);
    }

    /**
     * Exact, case-sensitive match against each tile's displayed name, returning the first hit or
     * null; a null name throws NullPointerException.
     */
    public final GenreItemView findItemByName(String name)
    {
        Iterator i = this.items.iterator();

        GenreItemView sectionItem;

        while (i.hasNext())
        {
            sectionItem = (GenreItemView) i.next();
            if (name.compareTo(sectionItem.getName()) == 0)
            {
                return sectionItem;
            }
        }

        return null;
    }

    public final void addItem(GenreItemView item)
    {
        this.items.add(item);
        this.header.addItem(item);
    }
}
