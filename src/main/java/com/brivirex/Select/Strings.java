/*
 * Gives each name a fixed int compile-time constant; SettingsFragment passes these to setTitle and
 * setSummary, which take a string resource ID, and to getString, which returns the text. As with
 * Id and Layout, the compiler copies each value into its readers, so an edit needs those readers
 * recompiled.
 */
package com.brivirex.Select;

public final class Strings {
   public static final int about = 2131034114;
   public static final int albums = 2131034138;
   public static final int app_name = 2131034112;
   public static final int artists = 2131034139;
   public static final int buy_full_version = 2131034160;
   public static final int cancel = 2131034125;
   public static final int collection = 2131034137;
   public static final int empty = 2131034119;
   public static final int genres = 2131034140;
   public static final int library = 2131034136;
   public static final int mixer = 2131034121;
   public static final int more_info = 2131034118;
   public static final int msg_only_large_screen = 2131034159;
   public static final int ok = 2131034124;
   public static final int playlist = 2131034116;
   public static final int playlists = 2131034142;
   /**
    * Declared alphabetically, but SettingsFragment lists them as save_energy, screen_dim,
    * screen_bright, matching their values 2131034147 to 2131034149; the list position, not the
    * name, decides which stored value each label gets.
    */
   public static final int power_mode_save_energy = 2131034147;
   public static final int power_mode_screen_bright = 2131034149;
   public static final int power_mode_screen_dim = 2131034148;
   public static final int preferences = 2131034122;
   public static final int presents = 2131034117;
   public static final int remote_service_started = 2131034145;
   public static final int remote_service_stopped = 2131034146;
   public static final int rename_playlist = 2131034144;
   public static final int rescan_music = 2131034164;
   public static final int save_playlist = 2131034143;
   public static final int setting_open_sl = 2131034130;
   public static final int setting_open_sl_desc = 2131034131;
   public static final int setting_overlay_animate = 2131034126;
   public static final int setting_overlay_animate_desc = 2131034127;
   public static final int setting_power_mode = 2131034128;
   public static final int setting_power_mode_desc = 2131034129;
   public static final int setting_spectrum_vizualizer = 2131034134;
   public static final int setting_spectrum_vizualizer_desc = 2131034135;
   public static final int setting_visualizer_timeout = 2131034132;
   public static final int setting_visualizer_timeout_desc = 2131034133;
   public static final int settings = 2131034123;
   /**
    * The spectrum labels are passed as off, dimmed, on, auto, while their values run on
    * 2131034155, dimmed 2131034156, off 2131034157, auto 2131034158, so neither listing nor
    * numeric order gives the list order.
    */
   public static final int spectrum_vizualizer_auto = 2131034158;
   public static final int spectrum_vizualizer_dimmed = 2131034156;
   public static final int spectrum_vizualizer_off = 2131034157;
   public static final int spectrum_vizualizer_on = 2131034155;
   public static final int tracks = 2131034141;
   public static final int url_full_version = 2131034161;
   public static final int url_full_version_amazon = 2131034163;
   public static final int url_full_version_web = 2131034162;
   public static final int version = 2131034113;
   /**
    * Listed in text order, so 120 comes before 30; SettingsFragment pairs off, 30, 60, 120 and 300
    * with the stored values "0" through "300" by array position.
    */
   public static final int visualizer_timeout_120 = 2131034153;
   public static final int visualizer_timeout_30 = 2131034151;
   public static final int visualizer_timeout_300 = 2131034154;
   public static final int visualizer_timeout_60 = 2131034152;
   public static final int visualizer_timeout_off = 2131034150;
   public static final int visuals = 2131034115;
   public static final int volume = 2131034120;

}
