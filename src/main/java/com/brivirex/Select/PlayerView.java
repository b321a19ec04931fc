/*
 * Shows the current track, spectrum, position, remaining time and a waveform stripe, all pulled
 * from the player service each time updateDisplay is called. Cached last values keep text from
 * being reformatted when nothing visible changed. A drag on the stripe only records a pending seek
 * in onProgress, and the next updateDisplay applies it. onLayout only flags that the stripe length
 * must be re-sent, and updateDisplay sends it. setPlayerService and setOverlayManager must be
 * called before updateDisplay, touches or drag events reach this view.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.controls.FftView;
import com.brivirex.controls.StripeView;
import com.brivirex.controls.ViewProgressListener;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.DragController;
import com.brivirex.utils.DragSource;
import com.brivirex.utils.DropTarget;

public final class PlayerView extends FrameLayout implements TouchCallback, ViewProgressListener, DropTarget {
    private PlayerServiceConnection playerService;
    private SelectionController overlayManager;

    private TextView titleView;
    private TextView artistView;
    private AlbumCover albumCover;
    private TextView positionView;
    private TextView lengthView;
    private FftView fftView;
    private PlayerTrackItem trackItem;

    private StripeView stripeView;
    /**
     * -1 never equals a real play id, so the first updateDisplay always loads title, artist and
     * cover.
     */
    private int lastPlayId = -1;
    /**
     * Holds the last shown position in milliseconds or in seconds, depending on
     * displayMilliSeconds.
     */
    private int lastPositionSeconds = -1;
    private int lastLengthSeconds = -1;
    /**
     * A negative value means no seek is waiting; onProgress sets it and updateDisplay consumes it.
     */
    private float pendingSeek = -1.0f;
    private float lastSliderValue = -1.0f;
    private float lastStripeValue;
    private boolean stripeNeedsUpdate = false;

    /**
     * Static, so the format choice is shared by every PlayerView.
     */
    private static boolean displayMilliSeconds = true;
    private int stripeLength = 0;
    /**
     * 0 off, 1 always dimmed, 2 on, 3 (any other setting) dimmed only while Bluetooth A2DP is on.
     */
    private static int spectrumMode = 3;

    public PlayerView(Activity activity) {
        super(activity.getWindow().getContext());

        activity.getLayoutInflater().inflate(Layout.display, this);
        this.titleView = (TextView)findViewById(Id.Title);
        this.artistView = (TextView)findViewById(Id.Artist);
        this.albumCover = (AlbumCover)findViewById(Id.AlbumCover);
        this.positionView = (TextView)findViewById(Id.TrackPosition);
        this.lengthView = (TextView)findViewById(Id.TrackLength);
        this.fftView = (FftView)findViewById(Id.FFT);
        this.trackItem = (PlayerTrackItem)findViewById(Id.TrackItem);
        this.trackItem.setTouchListener(this);
        this.stripeView = (StripeView)findViewById(Id.Stripe);
        this.stripeView.setSlideMode(this);
        this.stripeView.setUpdateOnRelease(true);
    }

    public static void setDisplayMilliSeconds(boolean displayMilliSeconds) {
        PlayerView.displayMilliSeconds = displayMilliSeconds;
    }

    /**
     * mode must be non-null, since String.compareTo dereferences its argument; unknown strings
     * fall through to 3.
     */
    public static void setSpectrumVisualizerMode(String mode) {
        if("off".compareTo(mode) == 0) {
            spectrumMode = 0;
        } else if("dimmed".compareTo(mode) == 0) {
            spectrumMode = 1;
        } else if("on".compareTo(mode) == 0) {
            spectrumMode = 2;
        } else {
            spectrumMode = 3;
        }
    }

    public final void updateDisplay() {
        boolean shouldUpdateWaveform = false;

        int playId = this.playerService.getPlayId();
        // Title, artist and cover are refreshed only when the play id changes, which also
        // forces a waveform fetch.
        if(playId != this.lastPlayId) {
            this.lastPlayId = playId;
            this.titleView.setText(this.playerService.getTrackTitle());
            this.artistView.setText(this.playerService.getTrackArtist());
            int albumId = this.playerService.getAlbumId();
            if(albumId != 0) {
                this.albumCover.setAlbumCover(albumId);
            } else {
                this.albumCover.setAlbumCoverFromArtist(this.playerService.getTrackArtist());
            }
            shouldUpdateWaveform = true;
        }

        if(spectrumMode == 0) {
            this.fftView.resetBands();
        } else {
            // Because && binds tighter than ||, this reads as mode 1, or mode 3 with A2DP on.
            this.fftView.setDimMode(spectrumMode == 1 || spectrumMode == 3 && this.playerService.isBluetoothA2dpOn());
            this.playerService.getSpectrumBands(this.fftView.getBands());
        }

        // Called in every mode, so bands cleared in off mode are redrawn too.
        this.fftView.bandsChanged();

        // Position display
        float scaleFactor = displayMilliSeconds ? 44.1f : 44100.0f;
        int positionMs = (int)(this.playerService.getPositionInSamples() / scaleFactor);
        if(positionMs != this.lastPositionSeconds) {
            this.lastPositionSeconds = positionMs;
            if(displayMilliSeconds) {
                int ms = positionMs % 1000;
                int sec = positionMs / 1000 % 60;
                int min = positionMs / 60000;
                this.positionView.setText(String.format("%02d:%02d.%03d", min, sec, ms));
            } else {
                int sec = positionMs % 60;
                int min = positionMs / 60;
                this.positionView.setText(String.format("%02d:%02d", min, sec));
            }
        }

        // A non-zero error code replaces the remaining-time text with the raw number.
        int playerState = this.playerService.getError();
        if(playerState == 0) {
            // Remaining time is the length minus the position in the same unit, clamped at zero.
            int remaining = (int)(this.playerService.getLengthInSamples() / scaleFactor) - positionMs;
            if(remaining < 0) {
                remaining = 0;
            }

            if(remaining != this.lastLengthSeconds) {
                this.lastLengthSeconds = remaining;
                if(displayMilliSeconds) {
                    int ms = this.lastLengthSeconds % 1000;
                    int sec = this.lastLengthSeconds / 1000 % 60;
                    int min = this.lastLengthSeconds / 60000;
                    this.lengthView.setText(String.format("%02d:%02d.%03d", min, sec, ms));
                } else {
                    int sec = this.lastLengthSeconds % 60;
                    int min = this.lastLengthSeconds / 60;
                    this.lengthView.setText(String.format("%02d:%02d", min, sec));
                }
            }
        } else {
            this.lengthView.setText(String.valueOf(playerState));
        }

        // Stripe length update
        if(this.playerService != null && this.stripeNeedsUpdate) {
            this.stripeNeedsUpdate = false;
            this.stripeLength = this.stripeView.getStripeLength();
            this.playerService.requestStripeLength(this.stripeLength);
            shouldUpdateWaveform = true;
        }

        // Seek if user is dragging the slider
        if(this.pendingSeek >= 0.0f) {
            float targetPos = this.pendingSeek;
            this.pendingSeek = -1.0f;
            this.playerService.setTrackPosition(targetPos);
            this.stripeView.setProgress(targetPos, false);
        } else {
            // Update stripe position (playback progress)
            float trackPosition = this.playerService.getTrackPosition();
            if(trackPosition != this.lastStripeValue) {
                this.lastStripeValue = trackPosition;
                // The stripe is not moved while the user is touching it. Resetting lastSliderValue
                // to -1 makes the next drag value always exceed the 0.003 threshold.
                if(!this.stripeView.isTouched()) {
                    this.stripeView.setProgress(trackPosition, false);
                    this.lastSliderValue = -1.0f;
                }
            }
        }

        this.stripeView.clearDirty();
        shouldUpdateWaveform |= this.playerService.isStripeUpdated();

        // Waveform data is fetched only once a stripe length is known and something changed or the
        // service reports the stripe updated.
        if(this.stripeLength != 0 && shouldUpdateWaveform) {
            this.playerService.getStripe(this.stripeView.getStripeData(), this.stripeView.getStripeLength());
        }
    }

    @Override
    public final void onDragHover(int x, int y, View dragHandle, boolean isHovering, DragSource source, View draggedView) {
        // Overlay 1 is shown only while a drag hovers over the drop area.
        this.overlayManager.setOverlayVisible(1, isHovering);
    }

    @Override
    public final void onProgress(View stripeView, float trackPosition) {
        // Changes of 0.003 or less from the last accepted value are ignored; after 0.500, a value
        // of 0.502 is dropped and 0.504 is kept.
        if(stripeView == this.stripeView && Math.abs(this.lastSliderValue - trackPosition) > 0.003f) {
            this.lastSliderValue = trackPosition;
            this.pendingSeek = trackPosition;
        }
    }

    @Override
    public final void onDragEnd(boolean positionChanged) {
    }

    @Override
    public final void onTouch(boolean isPressed, MotionEvent motion) {
        // Only a press counts, and only when a track id above 0 is loaded; an already selected
        // item starts mode 2, otherwise mode 0.
        if(isPressed && this.playerService.getTrackId() > 0) {
            boolean isSelected = this.overlayManager.isSelected(this.trackItem);
            this.overlayManager.startSelection(this.trackItem, isSelected ? 2 : 0, motion);
        }
    }

    @Override
    public final boolean onDrop(View dropHandle, DragSource source, View draggedView) {
        // Every drop is accepted; the view only refreshes overlay 1.
        this.overlayManager.refreshOverlay(1);
        return true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout dropArea = (FrameLayout)findViewById(Id.DropArea);
        // Registered on attach and removed on detach with the same DropArea view, so the two calls
        // stay paired.
        DragController.getInstance().addDropTargetAt(dropArea, this, false, false);
    }

    @Override
    public final void onDetachedFromWindow() {
        FrameLayout dropArea = (FrameLayout)findViewById(Id.DropArea);
        DragController.getInstance().removeDropTarget(dropArea);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The stripe size may have changed; updateDisplay reads it and sends it on its next call.
        this.stripeNeedsUpdate = true;
    }

    public final void setOverlayManager(SelectionController overlayManager) {
        this.overlayManager = overlayManager;
    }

    public final void setPlayerService(PlayerServiceConnection playerService) {
        this.playerService = playerService;
    }
}
