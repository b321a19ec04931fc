package com.brivirex.Select;

import java.util.SortedMap;

/**
 * Keeps entries keyed by a string, in a sorted map.
 */
public abstract interface EntryStore
{
  public abstract int indexOf(String paramString);
  
  /**
   * Builds an entry without storing it; addEntry must be called to keep it.
   */
  public abstract SelectableItemView createEntry(String paramString, int[] paramArrayOfInt1, int[] paramArrayOfInt2);
  
  public abstract void addEntry(SelectableItemView paramSelectableItemView);
  
  public abstract SortedMap getEntries();
}
