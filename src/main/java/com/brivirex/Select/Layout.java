/*
 * Gives each name in this class a fixed int compile-time constant, copied by the compiler into
 * every class that reads it. Unlike Id, the values run in declaration order with no gaps: about is
 * 2130903040, each following field is one higher, and volume ends the run at 2130903075,
 * thirty-six constants in all.
 */
package com.brivirex.Select;

public final class Layout {
   /**
    * Layout.about is a different value from Id.about and Strings.about; all three are plain ints,
    * so only the class prefix tells them apart.
    */
   public static final int about = 2130903040;
   public static final int album_item = 2130903041;
   public static final int artist_item = 2130903042;
   public static final int artist_item_separator = 2130903043;
   public static final int collection = 2130903044;
   public static final int collection_menu = 2130903045;
   public static final int custom_dialog = 2130903046;
   public static final int custom_dialog_item = 2130903047;
   public static final int custom_dialog_message = 2130903048;
   public static final int display = 2130903049;
   public static final int equalizer = 2130903050;
   public static final int main = 2130903051;
   public static final int main_window = 2130903052;
   public static final int notification = 2130903053;
   public static final int overlay_button = 2130903054;
   public static final int overlay_button_full = 2130903055;
   public static final int overlay_popup = 2130903056;
   public static final int overlay_search = 2130903057;
   public static final int overlay_search_back_button = 2130903058;
   public static final int overlay_search_button = 2130903059;
   public static final int overlay_visuals = 2130903060;
   public static final int playlist = 2130903061;
   public static final int playlist_item = 2130903062;
   public static final int playlists_item_header = 2130903063;
   public static final int playlists_item_smart_header = 2130903064;
   public static final int progress_dialog = 2130903065;
   public static final int track_album_item = 2130903066;
   public static final int track_drag_item = 2130903067;
   public static final int track_info = 2130903068;
   public static final int track_item = 2130903069;
   public static final int track_item_drop_line = 2130903070;
   public static final int track_item_header = 2130903071;
   public static final int track_item_list = 2130903072;
   public static final int track_item_list_extra = 2130903073;
   public static final int transport = 2130903074;
   public static final int volume = 2130903075;

}
