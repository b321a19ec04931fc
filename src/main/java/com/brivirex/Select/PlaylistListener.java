/*
 * Callbacks from PlaylistAdapter for the playing position (-1 if none) with length, and for title
 * changes.
 */
package com.brivirex.Select;

public interface PlaylistListener
{
  void onPositionChanged(int position, int length);

  void onTitleChanged(String title);
}
