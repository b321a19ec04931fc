package com.brivirex.Select;

import java.util.SortedMap;

/**
 * Keeps entries keyed by a string, in a sorted map.
 */
public abstract interface EntryStore
{
  public abstract int indexOf(String paramString);
  
  /**
   * Finds the shown entry with that name, or null; the arrays receive its row and its top.
   */
  public abstract SelectableItemView findEntry(String paramString, int[] paramArrayOfInt1, int[] paramArrayOfInt2);
  
  public abstract void selectEntry(SelectableItemView paramSelectableItemView);
  
  public abstract SortedMap getEntries();
}
