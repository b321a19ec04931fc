package com.brivirex.Select;

import java.util.SortedMap;

/**
 * Keeps entries keyed by a string, in a sorted map.
 */
public abstract interface EntryStore
{
  public abstract int indexOf(String name);
  
  /**
   * Finds the shown entry with that name, or null; the arrays receive its row and its top.
   */
  public abstract SelectableItemView findEntry(String name, int[] positionOut, int[] topOut);
  
  public abstract void selectEntry(SelectableItemView entry);
  
  public abstract SortedMap getEntries();
}
