/*
 * Gives each style name a fixed int compile-time constant that the compiler copies into its
 * readers. Names are grouped by prefix, such as Dialog, MainDisplay, MainEqualizer, Notification,
 * TrackInfo, TrackItem and VisualizerOverlay, but they are listed alphabetically while the values
 * follow another order, so a group's constants are not always adjacent numbers.
 */
package com.brivirex.Select;

public final class Style {
    /**
     * AboutDialog is 2131099722, far from the other About constants at 2131099664 to 2131099667,
     * so the About prefix does not mark a numeric range.
     */
    public static final int AboutDialog = 2131099722;
    public static final int AboutFrame = 2131099664;
    public static final int AboutImage = 2131099665;
    public static final int AboutBrivirexLogo = 2131099667;
    public static final int AboutVersion = 2131099666;
    public static final int AnimationPopup = 2131099729;
    public static final int CollectionAlbumItem = 2131099694;
    public static final int CollectionArtistItem = 2131099695;
    public static final int CollectionPlaylistExpand = 2131099697;
    public static final int CollectionSearchText = 2131099698;
    public static final int CollectionTab = 2131099692;
    public static final int CollectionTabButton = 2131099693;
    public static final int CollectionTrackAlbumItem = 2131099696;
    /**
     * Dialog through DialogText fill 2131099648 to 2131099663 with no gaps, but in an order
     * unrelated to the listing: DialogContent is 2131099649 and DialogButtonBar is 2131099650.
     */
    public static final int Dialog = 2131099648;
    public static final int DialogButton = 2131099654;
    public static final int DialogButtonBar = 2131099650;
    public static final int DialogButtonBase = 2131099653;
    public static final int DialogButtonHuge = 2131099656;
    public static final int DialogButtonSmall = 2131099655;
    public static final int DialogContent = 2131099649;
    public static final int DialogGroupLabel = 2131099658;
    public static final int DialogHeaderLabel = 2131099659;
    public static final int DialogInput = 2131099660;
    public static final int DialogInputText = 2131099662;
    public static final int DialogInputTitle = 2131099661;
    public static final int DialogLabel = 2131099657;
    public static final int DialogListItem = 2131099652;
    public static final int DialogMessage = 2131099651;
    public static final int DialogText = 2131099663;
    public static final int FullScreenDialog = 2131099723;
    public static final int MainDisplay = 2131099678;
    public static final int MainDisplayCover = 2131099681;
    public static final int MainDisplayFrame = 2131099679;
    public static final int MainDisplayText = 2131099682;
    public static final int MainDisplayTextArtist = 2131099684;
    public static final int MainDisplayTextTime = 2131099685;
    public static final int MainDisplayTextTitle = 2131099683;
    public static final int MainDisplayTop = 2131099680;
    public static final int MainEqualizer = 2131099669;
    public static final int MainEqualizerLabel = 2131099670;
    public static final int MainEqualizerLabelFreq = 2131099674;
    public static final int MainEqualizerLine = 2131099671;
    public static final int MainEqualizerSlider = 2131099673;
    public static final int MainEqualizerSliders = 2131099672;
    public static final int MainHeader = 2131099668;
    public static final int MainPlaylist = 2131099688;
    public static final int MainTabButtonBase = 2131099689;
    public static final int MainTransport = 2131099675;
    public static final int MainTransportPlay = 2131099676;
    /**
     * MainTransportPrevNext is 2131099720, outside the 2131099675 to 2131099677 run of
     * MainTransport, MainTransportPlay and MainTransportSeekGroup.
     */
    public static final int MainTransportPrevNext = 2131099720;
    public static final int MainTransportSeekGroup = 2131099677;
    public static final int MainVolume = 2131099686;
    public static final int MainVolumeKnob = 2131099687;
    /**
     * BrivirexStyle sits apart from the MainTransport group, so IDs here are not in visual or
     * parent order. Look styles up by name, never by computing an offset.
     */
    public static final int BrivirexStyle = 2131099721;
    /**
     * The Notification constants, 2131099725 to 2131099728, and the TrackInfo ones, 2131099712 to
     * 2131099715, happen to run in listing order.
     */
    public static final int NotificationFrame = 2131099725;
    public static final int NotificationIcon = 2131099726;
    public static final int NotificationText = 2131099727;
    public static final int NotificationTitle = 2131099728;
    public static final int OverlayButton = 2131099699;
    public static final int PlaylistTab = 2131099690;
    public static final int PlaylistTabButton = 2131099691;
    public static final int SearchOverlayButton = 2131099730;
    public static final int Theme_FloatingWindow_Popup = 2131099724;
    public static final int TrackInfoCover = 2131099712;
    public static final int TrackInfoLabel = 2131099713;
    public static final int TrackInfoText = 2131099714;
    public static final int TrackInfoTextLong = 2131099715;
    /**
     * TrackItem and TrackItemList are separate families with matching suffixes, for example
     * TrackItemTrackTitle 2131099704 and TrackItemListTrackTitle 2131099708; choosing the wrong
     * prefix still compiles.
     */
    public static final int TrackItem = 2131099700;
    public static final int TrackItemHeaderInfo = 2131099702;
    public static final int TrackItemHeaderTitle = 2131099701;
    public static final int TrackItemListTrackArtist = 2131099709;
    public static final int TrackItemListTrackDuration = 2131099710;
    public static final int TrackItemListTrackExtraInfo = 2131099711;
    public static final int TrackItemListTrackNum = 2131099707;
    public static final int TrackItemListTrackTitle = 2131099708;
    public static final int TrackItemTrackArtist = 2131099705;
    public static final int TrackItemTrackDuration = 2131099706;
    public static final int TrackItemTrackNum = 2131099703;
    public static final int TrackItemTrackTitle = 2131099704;
    /**
     * The four VisualizerOverlay constants run 2131099716 to 2131099719 in the order Frame, Cover,
     * Title, Artist, not the alphabetical order in which they are listed.
     */
    public static final int VisualizerOverlayArtist = 2131099719;
    public static final int VisualizerOverlayCover = 2131099717;
    public static final int VisualizerOverlayFrame = 2131099716;
    public static final int VisualizerOverlayTitle = 2131099718;

}
