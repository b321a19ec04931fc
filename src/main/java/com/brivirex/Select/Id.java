/*
 * Gives each name a fixed int constant, so code can refer to it by a readable name instead of a
 * literal number. Every field is a static final int set from a literal, which makes it a
 * compile-time constant: the Java compiler copies the value into each class that reads it, so a
 * changed value only takes effect in readers that are recompiled. The fields are plain ints, so
 * the compiler accepts a constant from Strings, Layout or Style wherever one of these is expected;
 * only the class prefix keeps them apart.
 */
package com.brivirex.Select;

/**
 * Declared final and holding only static fields, so it cannot be subclassed and no instance is
 * needed to read any constant.
 */
public final class Id {
   /**
    * Values do not follow declaration order: AboutFrame is 2131361792 while the next field,
    * AboutImage, is 2131361794, so no constant can be found by stepping from its neighbour in this
    * listing.
    */
   public static final int AboutFrame = 2131361792;
   public static final int AboutImage = 2131361794;
   public static final int ActivateEQ = 2131361855;
   public static final int AdContainer = 2131361892;
   public static final int Album = 2131361928;
   public static final int AlbumCover = 2131361845;
   public static final int AlbumLabel = 2131361927;
   public static final int AlbumTitle = 2131361920;
   public static final int Artist = 2131361807;
   public static final int ArtistLabel = 2131361926;
   public static final int Back = 2131361922;
   public static final int BackButton = 2131361907;
   public static final int Bands = 2131361857;
   public static final int Bottom = 2131361798;
   public static final int Button = 2131361903;
   public static final int ButtonBar = 2131361836;
   public static final int ButtonLayout = 2131361904;
   public static final int Buy = 2131361802;
   public static final int CancelButton = 2131361919;
   public static final int Close = 2131361894;
   public static final int Collection = 2131361890;
   public static final int CollectionMenu = 2131361816;
   public static final int CollectionSearch = 2131361827;
   public static final int CollectionTab = 2131361812;
   public static final int Composer = 2131361930;
   public static final int ComposerLabel = 2131361929;
   public static final int Content = 2131361835;
   public static final int Cover = 2131361896;
   public static final int CoverBack = 2131361924;
   public static final int CoverImage = 2131361897;
   public static final int CoverList = 2131361815;
   public static final int Description = 2131361805;
   public static final int DialogTitle = 2131361923;
   public static final int DialogTitleFront = 2131361940;
   public static final int DisplayArea = 2131361846;
   public static final int DisplayFrame = 2131361889;
   public static final int DisplayTop = 2131361888;
   public static final int DragHandle = 2131361915;
   public static final int DropArea = 2131361852;
   public static final int Duration = 2131361936;
   public static final int DurationLabel = 2131361935;
   public static final int ExtraInfo = 2131361943;
   public static final int FFT = 2131361847;
   public static final int FFmpegLGPL = 2131361803;
   public static final int Frame = 2131361905;
   public static final int Front = 2131361939;
   public static final int Genre = 2131361934;
   public static final int GenreLabel = 2131361933;
   public static final int GridLayout = 2131361906;
   public static final int GroupSwitch = 2131361853;
   public static final int Header = 2131361832;
   public static final int HeaderTop = 2131361833;
   public static final int Icon = 2131361834;
   public static final int Image = 2131361804;
   public static final int Info = 2131361808;
   /**
    * Item and the lowercase item further down are two separate constants, 2131361914 and
    * 2131361842; Java names are case-sensitive, so a slip in case picks the other value with no
    * compile error.
    */
   public static final int Item = 2131361914;
   public static final int Label = 2131361810;
   /**
    * Label0db, Label12db, LabelOff, LabelOn and Label_12db are five distinct fields; Label12db and
    * Label_12db differ only by the underscore and hold 2131361859 and 2131361865.
    */
   public static final int Label0db = 2131361862;
   public static final int Label12db = 2131361859;
   public static final int LabelOff = 2131361856;
   public static final int LabelOn = 2131361854;
   public static final int Label_12db = 2131361865;
   public static final int Line = 2131361809;
   /**
    * The Line*db and Label*db values are interleaved rather than grouped, from Line12db at
    * 2131361858 to Label_12db at 2131361865, so each one has to be looked up by name.
    */
   public static final int Line0db = 2131361861;
   public static final int Line12db = 2131361858;
   public static final int Line6db = 2131361860;
   public static final int Line_12db = 2131361864;
   public static final int Line_6db = 2131361863;
   public static final int ListView = 2131361814;
   public static final int Location = 2131361938;
   public static final int LocationLabel = 2131361937;
   public static final int Main = 2131361793;
   public static final int Menu = 2131361916;
   public static final int Message = 2131361843;
   /**
    * BrivirexLogo is listed among the M names, but its value 2131361799 sits right after Bottom
    * (2131361798); its place in the listing says nothing about its value.
    */
   public static final int BrivirexLogo = 2131361799;
   public static final int MoreInfo = 2131361801;
   public static final int NegativeButton = 2131361837;
   public static final int NeutralButton = 2131361841;
   public static final int Next = 2131361946;
   public static final int NextButton = 2131361899;
   public static final int Notification = 2131361895;
   public static final int OverlayButton = 2131361902;
   public static final int Play = 2131361893;
   public static final int PlayButton = 2131361898;
   public static final int Playlist = 2131361891;
   public static final int PlaylistExpand = 2131361826;
   public static final int PlaylistIcon = 2131361829;
   public static final int PlaylistInfo = 2131361831;
   public static final int PlaylistInfoExpand = 2131361828;
   public static final int PlaylistLabel = 2131361830;
   public static final int PlaylistMenu = 2131361912;
   public static final int PlaylistTop = 2131361911;
   public static final int Position = 2131361848;
   public static final int PositiveButton = 2131361839;
   public static final int Prev = 2131361945;
   public static final int PrevButton = 2131361900;
   public static final int Progress = 2131361918;
   public static final int SearchButton = 2131361822;
   public static final int SearchField = 2131361823;
   public static final int SearchReset = 2131361825;
   public static final int SearchText = 2131361824;
   public static final int SeekGroup = 2131361944;
   public static final int Separator = 2131361942;
   public static final int Shadow = 2131361917;
   public static final int ShowAlbums = 2131361818;
   public static final int ShowArtists = 2131361817;
   public static final int ShowGenres = 2131361819;
   public static final int ShowPlaylists = 2131361820;
   public static final int ShowTracks = 2131361821;
   /**
    * SliderBand0 to SliderBand9 run consecutively from 2131361866 to 2131361875, so SliderBand0 +
    * 3 equals SliderBand3 as the values stand; that holds only while these ten literals stay in
    * step.
    */
   public static final int SliderBand0 = 2131361866;
   public static final int SliderBand1 = 2131361867;
   public static final int SliderBand2 = 2131361868;
   public static final int SliderBand3 = 2131361869;
   public static final int SliderBand4 = 2131361870;
   public static final int SliderBand5 = 2131361871;
   public static final int SliderBand6 = 2131361872;
   public static final int SliderBand7 = 2131361873;
   public static final int SliderBand8 = 2131361874;
   public static final int SliderBand9 = 2131361875;
   /**
    * The labels continue the run: SliderBandLabel0 is 2131361876, one past SliderBand9, and
    * SliderBandLabel9 is 2131361885, so SliderBandLabel0 + i matches SliderBandLabeli for i from 0
    * to 9 with the current values.
    */
   public static final int SliderBandLabel0 = 2131361876;
   public static final int SliderBandLabel1 = 2131361877;
   public static final int SliderBandLabel2 = 2131361878;
   public static final int SliderBandLabel3 = 2131361879;
   public static final int SliderBandLabel4 = 2131361880;
   public static final int SliderBandLabel5 = 2131361881;
   public static final int SliderBandLabel6 = 2131361882;
   public static final int SliderBandLabel7 = 2131361883;
   public static final int SliderBandLabel8 = 2131361884;
   public static final int SliderBandLabel9 = 2131361885;
   /**
    * Spacer, Spacer1 and Spacer2 hold 2131361800, 2131361838 and 2131361840; the digit suffix is
    * not an offset from Spacer.
    */
   public static final int Spacer = 2131361800;
   public static final int Spacer1 = 2131361838;
   public static final int Spacer2 = 2131361840;
   public static final int Stripe = 2131361851;
   public static final int SwitchAbout = 2131361950;
   public static final int SwitchEQ = 2131361951;
   public static final int SwitchPlaylistInfo = 2131361913;
   public static final int SwitchVisuals = 2131361952;
   public static final int Title = 2131361806;
   public static final int TitleInfo = 2131361901;
   public static final int TitleLabel = 2131361925;
   public static final int ToggleLoop = 2131361947;
   public static final int ToggleShuffle = 2131361948;
   public static final int TrackArtist = 2131361909;
   public static final int TrackItem = 2131361844;
   public static final int TrackLength = 2131361850;
   public static final int TrackNum = 2131361941;
   public static final int TrackOverlay = 2131361908;
   public static final int TrackPosition = 2131361849;
   public static final int TrackTitle = 2131361910;
   public static final int Tracks = 2131361921;
   public static final int Transport = 2131361886;
   public static final int Version = 2131361795;
   public static final int VersionLabel = 2131361796;
   public static final int VersionNum = 2131361797;
   public static final int View01 = 2131361811;
   public static final int ViewFlipper = 2131361813;
   public static final int Volume = 2131361887;
   public static final int VolumeKnob = 2131361949;
   public static final int VolumeSlider = 2131361953;
   public static final int Year = 2131361932;
   public static final int YearLabel = 2131361931;
   /**
    * about, preferences and rescan_music reuse names that Strings also declares, with different
    * values here (Id.about is 2131361954, Strings.about is 2131034114), so the class prefix has to
    * be written out.
    */
   public static final int about = 2131361954;
   public static final int item = 2131361842;
   public static final int preferences = 2131361956;
   public static final int rescan_music = 2131361955;

}
