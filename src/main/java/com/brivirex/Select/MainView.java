/*
 * Hosts the main screen. The constructor inflates the layout. initViews then creates the display,
 * now-playing, transport, volume, playlist and collection views, places them in their frames and
 * links them through one SelectionController, and setPlayerService passes the player connection to
 * them. update is meant to be called repeatedly and advances several per-call countdowns on the
 * playlist and the SelectionController. Resize animations expand and collapse the playlist panel,
 * with listener classes finishing the work, and the playlist info button doubles as a drop target
 * that expands the playlist.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brivirex.controls.ButtonPopup;
import com.brivirex.controls.OverlayMenu;
import com.brivirex.engine.TrackInfo;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;
import com.brivirex.utils.ResizeAnimation;

import java.io.File;

public final class MainView extends FrameLayout implements View.OnClickListener, DropTarget
{
    /**
     * The package-visible fields are read and written by the animation listener classes.
     */
    PlaylistView playlistPanel;
    EqualizerView nowPlayingView;
    PlayerView displayView;
    /**
     * Set by onDrop while an expansion runs; ExpandAnimationListener collapses the playlist when
     * the expansion ends and clears the flag.
     */
    boolean pendingCollapse;
    private SearchPanel collectionView;
    private SelectionController overlayManager;
    private TransportControls transportView;
    private PlayerServiceConnection playerService;
    private ImageButton expandButton;
    LinearLayout playlistInfoButton;
    private LinearLayout switchPlaylistButton;
    /**
     * These flags mirror the current visibility, so the setters act only on a change.
     */
    private boolean nowPlayingShown;
    private boolean headerShown;
    /**
     * Starts true, matching the expanded button state that initViews applies.
     */
    boolean playlistExpanded;
    private FrameLayout displayFrame;
    private VolumeControls volumeView;
    private FrameLayout transportFrame;
    private FrameLayout playlistFrame;
    private FrameLayout collectionFrame;
    private FrameLayout volumeFrame;
    private SelectApp app;
    /**
     * The running expand animation, or null; only expansions set it, and ExpandAnimationListener
     * clears it at the end.
     */
    Animation animation;

    public MainView(Activity activity)
    {
        // The constructor only inflates; initViews has to run before any method that uses the
        // child views it creates.
        super(activity.getWindow().getContext());
        this.nowPlayingShown = false;
        this.headerShown = true;
        this.playlistExpanded = true;
        this.app = (SelectApp) activity;
        activity.getLayoutInflater().inflate(Layout.main, this);
    }

    /**
     * Returns a playlist item id for the track: with immediate, it reuses the item after the
     * playing one if it is the same track, else inserts after the playing item; with index >= 0, it
     * inserts after that item; otherwise it appends.
     */
    public final int getItemIdForTrack(TrackInfo info, boolean immediate, int index)
    {
        PlaylistView playlist = playlistPanel;

        int playlistIndex;
        PlaylistItemView view;

        if (immediate)
        {
            // The item at getEndPosition is reused only when it holds the same track id; otherwise
            // a new item is inserted at that position.
            playlistIndex = playlist.playlistAdapter.getEndPosition();
            view = playlist.playlistAdapter.getPlaylistItem(playlistIndex);

            if (view != null && view.getTrackId() == info.id)
            {
                return view.getItemId();
            }
            else
            {
                return playlist.playlistAdapter.insertTrack(playlistIndex, info, 0);
            }
        }
        else if (index >= 0)
        {
            // index is a playlist item id here: the track goes one position after that item.
            playlistIndex = playlist.playlistAdapter.indexOfItemId(index) + 1;
            return playlist.playlistAdapter.insertTrack(playlistIndex, info, 0);
        }
        else
        {
            return playlist.playlistAdapter.addTrack(info);
        }
    }

    public final void initViews()
    {
        this.displayView = new PlayerView(this.app);
        this.displayFrame = (FrameLayout) this.findViewById(Id.DisplayFrame);
        this.displayFrame.addView(this.displayView);

        this.nowPlayingView = new EqualizerView(this.app);
        this.nowPlayingView.setVisibility(View.GONE);
        // Added after displayView, so it draws on top of the display, aligned to the bottom and
        // hidden until setNowPlayingVisible(true).
        this.displayFrame.addView(this.nowPlayingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        this.transportView = new TransportControls(this.app);
        this.transportFrame = (FrameLayout) this.findViewById(Id.Transport);
        this.transportFrame.addView(this.transportView);

        this.volumeView = new VolumeControls(this.app);
        this.volumeFrame = (FrameLayout) this.findViewById(Id.Volume);
        this.volumeFrame.addView(this.volumeView);

        this.playlistPanel = new PlaylistView(this.app);

        this.collectionView = new SearchPanel(this.app);
        this.playlistPanel.getPlaylistAdapter().addListener(this.collectionView);

        View displayArea = this.displayView.findViewById(Id.DisplayArea);
        // The controller takes the collection view, the transport, the display area and the
        // playlist's list view, so all of them have to exist before this line. The same controller
        // is then shared with the three views below.
        this.overlayManager = new SelectionController(this.app, this.collectionView, this.transportView, displayArea, this.playlistPanel.findViewById(Id.ListView));
        this.collectionView.setOverlayManager(this.overlayManager);
        this.playlistPanel.setOverlayManager(this.overlayManager);
        this.displayView.setOverlayManager(this.overlayManager);

        this.collectionFrame = (FrameLayout) this.findViewById(Id.Collection);
        this.collectionFrame.addView(this.collectionView);

        this.expandButton = (ImageButton) this.collectionView.findViewById(Id.PlaylistExpand);
        if (this.expandButton != null)
        {
            this.expandButton.setOnClickListener(this);
        }
        this.playlistInfoButton = (LinearLayout) this.collectionView.findViewById(Id.PlaylistInfoExpand);
        if (this.playlistInfoButton != null)
        {
            this.playlistInfoButton.setOnClickListener(this);
            // Registers this view as the handler for drops on the info button; onDragHover and
            // onDrop react to it.
            DragController.getInstance().addDropTargetAt(this.playlistInfoButton, this, false, true);
        }

        this.collectionView.initialize();

        this.playlistFrame = (FrameLayout) this.findViewById(Id.Playlist);
        this.playlistFrame.addView(this.playlistPanel);

        // Applies the initial expanded state: the expand button is hidden and the info button is
        // selected.
        this.updateExpandButtons(this.playlistExpanded);

        this.switchPlaylistButton = (LinearLayout) this.playlistPanel.findViewById(Id.SwitchPlaylistInfo);
        if (this.switchPlaylistButton != null)
        {
            this.switchPlaylistButton.setSelected(true);
            this.switchPlaylistButton.setOnClickListener(this);
        }
    }

    @Override
    public final void onDragHover(int x, int y, View dropTarget, boolean inside, DragSource dragSource, View dragView)
    {
        // Hovering inside the info button while collapsed starts the expansion; later hovers do
        // nothing because playlistExpanded is already true.
        if (dropTarget == playlistInfoButton)
        {
            if (inside && !playlistExpanded)
            {
                this.setPlaylistExpanded(true);
            }
        }
    }

    public final void filterPlaylist(String title)
    {
        this.playlistPanel.newPlaylist(title);
    }

    @Override
    public final boolean onDrop(View dropTarget, DragSource dragSource, View dragView)
    {
        if (dropTarget == playlistInfoButton)
        {
            // A drop during the expansion defers a collapse until ExpandAnimationListener sees the
            // animation end.
            if (animation != null)
            {
                this.pendingCollapse = true;
            }
            this.overlayManager.refreshOverlay(3);
        }
        return true;
    }

    @Override
    public final void onDragEnd(boolean dragSuccess)
    {
    }

    public final boolean dispatchTouch(MotionEvent e)
    {
        // Returns true only when the collection's overlay consumed the touch; otherwise the event
        // is reported as unhandled, even if a popup was dismissed.
        boolean handled = this.collectionView.handleOverlayTouch(e);

        if (!handled)
        {
            PlaylistView playlistView = this.playlistPanel;

            if (e.getAction() == MotionEvent.ACTION_DOWN && playlistView.popupMenu.content.isShown())
            {
                ButtonPopup.dismissCurrent();
                // update counts menuMode down by one per call while the playlist is expanded, so
                // it reaches 0 after five such calls.
                playlistView.menuMode = 5;
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    public final void update()
    {
        this.displayView.updateDisplay();
        TransportControls transport = this.transportView;

        // The play button state is written only when it differs from the player.
        boolean isPlaying = transport.player.isPlaying();
        if (transport.playButton.isSelected() != isPlaying)
        {
            transport.playButton.setSelected(isPlaying);
        }

        this.volumeView.pollVolume();
        this.collectionView.updateFrame();

        PlaylistView playlist;

        if (this.playlistExpanded)
        {
            playlist = this.playlistPanel;
            // An overscroll marks the playlist's overlay manager dismissed, and the flag is
            // cleared so this happens once per overscroll.
            if (playlist.listView.overScrolled)
            {
                playlist.overlayManager.dismissed = true;
                playlist.listView.overScrolled = false;
            }

            if (playlist.menuMode > 0)
            {
                --playlist.menuMode;
            }
        }

        if (this.nowPlayingShown)
        {
            EqualizerView nowPlaying = this.nowPlayingView;
        }
        SelectionController selection = this.overlayManager;

        if (selection.expandState > 0)
        {
            --selection.expandState;
        }

        // mode counts down per call and resets the selection when it is 1. Starting from 3, the
        // reset happens on the third call and mode then rests at 0.
        if (selection.mode > 0)
        {
            if (selection.mode == 1)
            {
                selection.resetSelection(true);
            }

            --selection.mode;
        }

        DragController dragController;

        // A dismissal ends any pending drag. Then, unless a drag is active, it releases the
        // overlay menu while holdDelay is still running and the overlay shows, or it resets the
        // selection once holdDelay is 0. dismissed is cleared afterwards, and holdDelay counts
        // down only on calls without a dismissal.
        if (selection.dismissed)
        {
            dragController = DragController.getInstance();

            if (dragController.isPending())
            {
                dragController.endDrag();
            }

            if (!dragController.isDragging() && (selection.pendingItem != null || selection.overlay.isShown()))
            {
                if (selection.holdDelay > 0)
                {
                    if (selection.overlay.isShown())
                    {
                        OverlayMenu popup = selection.overlay;
                        OverlayMenu.release();
                    }
                }
                else
                {
                    selection.resetSelection(true);
                }
            }

            selection.dismissed = false;
        }
        else if (selection.holdDelay > 0)
        {
            --selection.holdDelay;
        }

        if (selection.pendingItem != null)
        {
            // counter rises by one per call while an item is pending, and the item is highlighted
            // on the third call. level counts down to 0; the item is then selected once, and level
            // is parked at -1 so the selection does not repeat.
            ++selection.counter;

            if (selection.counter == 3)
            {
                selection.pendingItem.setItemSelected(true);
            }

            if (selection.level > 0)
            {
                --selection.level;
            }
            else if (selection.level == 0)
            {
                selection.level = -1;
                selection.selectItem(selection.pendingItem);
            }
        }

        // onMenuResult fires only when the overlay's selected id changes, and it receives the new
        // id.
        if (selection.menuListener != null && selection.pendingItem != null)
        {
            int currentIndex = selection.overlay.getSelectedId();

            if (currentIndex != selection.lastIndex)
            {
                selection.lastIndex = currentIndex;
                MenuCallback menuListener = selection.menuListener;
                SelectableItemView item = selection.pendingItem;
                menuListener.onMenuResult(selection.lastIndex);
            }
        }

        // Reads playerService, so setPlayerService has to run before update is first called.
        this.playlistPanel.setPlayingItemId(this.playerService.getItemId());
    }

    public final void setPlaylistExpanded(boolean show)
    {
        // Nothing happens when the panel is already in the requested state; each change starts a
        // 500 ms resize of the playlist frame.
        if (this.playlistExpanded != show)
        {
            this.playlistExpanded = show;

            if (this.playlistExpanded)
            {
                // Only the expansion is stored in animation, which onDrop checks to defer a
                // collapse; the collapse uses a local variable and leaves animation null.
                this.animation = new ResizeAnimation(this.playlistFrame, false, 64, true);
                this.animation.setDuration(500L);
                this.animation.setAnimationListener(new ExpandAnimationListener(this));
                this.startAnimation(this.animation);
            }
            else
            {
                Animation resizeAnimation = new ResizeAnimation(this.playlistFrame, false, 0, false);
                resizeAnimation.setDuration(500L);
                resizeAnimation.setAnimationListener(new CollapseAnimationListener(this));
                this.startAnimation(resizeAnimation);
            }
        }
    }

    public final void updateExpandButtons(boolean b)
    {
        if (this.expandButton != null)
        {
            // b true means expanded: the expand button is removed from layout and the info button
            // shows as selected; false does the reverse.
            this.expandButton.setVisibility(b ? View.GONE : View.VISIBLE);
        }

        if (this.playlistInfoButton != null)
        {
            this.playlistInfoButton.setSelected(b);
        }
    }

    public final boolean dismissOverlay()
    {
        SelectionController selectionController = this.overlayManager;
        // Either the overlay or the popup showing counts, and both cases are handled by one
        // resetSelection call.
        boolean dismiss = selectionController.overlay.isShown() || selectionController.popup.isShown();

        if (dismiss)
        {
            this.overlayManager.resetSelection(true);
            return true;
        }
        return false;
    }

    public final void refreshCollection()
    {
        this.collectionView.refreshCollection();
    }

    public final void setHeaderVisible(boolean visible)
    {
        // headerShown starts true, so the first call acts only when hiding.
        if (this.headerShown != visible)
        {
            this.findViewById(Id.Header).setVisibility(visible ? View.VISIBLE : View.GONE);
            this.headerShown = visible;
        }
    }

    public final void setNowPlayingVisible(boolean visible)
    {
        if (this.nowPlayingShown != visible)
        {
            this.nowPlayingShown = visible;
            this.volumeView.setEqualizerSelected(this.nowPlayingShown);
            Animation resizeAnimation;

            // Showing uses FadeOutDisplayListener and hiding uses FadeInDisplayListener, named for
            // what happens to the player display; both animations run on the display frame for 500
            // ms.
            if (visible)
            {
                resizeAnimation = new ResizeAnimation(this.nowPlayingView, true, 0, true);
                resizeAnimation.setDuration(500L);
                resizeAnimation.setAnimationListener(new FadeOutDisplayListener(this));
                this.displayFrame.startAnimation(resizeAnimation);
            }
            else
            {
                resizeAnimation = new ResizeAnimation(this.nowPlayingView, true, 0, false);
                resizeAnimation.setDuration(500L);
                resizeAnimation.setAnimationListener(new FadeInDisplayListener(this));
                this.displayFrame.startAnimation(resizeAnimation);
            }
        }
    }

    public final boolean handleBack()
    {
        // The collection's back handling is asked only when no overlay was dismissed.
        return this.dismissOverlay() || this.collectionView.onBackPressed();
    }

    public final boolean isPlaylistExpanded()
    {
        return this.playlistExpanded;
    }

    public final void saveCurrentPlaylist()
    {
        PlaylistView playlistView = this.playlistPanel;
        File externalDir = Environment.getExternalStorageDirectory();
        File selectDir = new File(externalDir, "Select/");

        // Creates the Select folder under external storage if absent, so saveTo can write
        // current.playlist there.
        selectDir.mkdir();

        File playlistFile = new File(selectDir, "current.playlist");
        playlistView.playlistAdapter.saveTo(playlistFile);
    }

    public final void loadCurrentPlaylist()
    {
        PlaylistView playlistView = this.playlistPanel;
        File externalDir = Environment.getExternalStorageDirectory();
        File selectDir = new File(externalDir, "Select/");
        // Same path as saveCurrentPlaylist; no folder is created when reading.
        File playlistFile = new File(selectDir, "current.playlist");

        playlistView.playlistAdapter.loadFrom(playlistFile);
    }

    public final void resetCollection()
    {
        this.collectionView.reset();
    }

    @Override
    public final void onClick(View v)
    {
        // The switch button toggles the playlist, while the expand and info buttons only ever
        // expand it.
        if (v == switchPlaylistButton)
        {
            this.setPlaylistExpanded(!this.playlistExpanded);
        }
        else if (v == expandButton)
        {
            this.setPlaylistExpanded(true);
        }
        else if (v == playlistInfoButton)
        {
            this.setPlaylistExpanded(true);
        }
    }

    public final void setExpandPlaylistActive(boolean active)
    {
        if (this.playlistInfoButton != null)
        {
            this.playlistInfoButton.setActivated(active);
            // The button moves with the panel and tab state: read its drop bounds again.
            DragController.getInstance().markTargetDirty(this.playlistInfoButton);
        }

        if (this.switchPlaylistButton != null)
        {
            this.switchPlaylistButton.setActivated(active);
        }
    }

    public final void setPlayerService(PlayerServiceConnection service)
    {
        // Has to run after initViews, since it passes the connection to the views created there.
        this.playerService = service;
        this.displayView.setPlayerService(this.playerService);
        this.transportView.setPlayerService(this.playerService);
        this.collectionView.setPlayerService(this.playerService);
        this.playlistPanel.setPlayerService(this.playerService);
        this.overlayManager.playbackService = this.playerService;
        this.nowPlayingView.setPlayerService(this.playerService);
    }
}
