/*
 * GL surface that draws the player's spectrum, with a separate overlay window on top showing the
 * current track's title, artist and cover. update() copies the spectrum to the renderer, counts
 * down the overlay's display time, and reopens the overlay when the play id changes. The overlay
 * window is added on its first show after layout and removed on detach. A press on the overlay or
 * the surface leaves through app.switchView(0).
 */
package com.brivirex.Select;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirex.controls.AlbumCover;
import com.brivirex.service.PlayerServiceConnection;
import com.brivirex.utils.ResizeAnimation;
import com.brivirex.render.VisualsRenderer;

public final class VisualsView extends GLSurfaceView implements View.OnTouchListener {

    private RelativeLayout overlay;
    /**
     * Package-visible so that HideAnimationListener can hide it when the collapse ends.
     */
    FrameLayout frame;

    /**
     * Set by the first onLayout. Until then setOverlayShown does nothing, because the window size
     * comes from getWidth and getHeight.
     */
    private boolean laidOut;
    private boolean overlayAdded;
    private float buffer[];
    /**
     * Number of update() calls left before the overlay hides; 0 means no hide is pending.
     */
    private int hideCountdown;
    /**
     * Play id last shown in the overlay. It is set to -1 on attach, so the next update shows the
     * current track.
     */
    private int lastTrackId;
    private SelectApp app;
    private PlayerServiceConnection player;
    private VisualsRenderer renderer;
    private boolean shown;
    private WindowManager windowManager;
    /**
     * True while the GL view is active, from a press on the highlighted playlist button during a
     * selection until the next press in the collection.
     */
    boolean spectrumMode;

    public VisualsView(Activity activity, PlayerServiceConnection playerserviceconnection) {
        super(activity);
        // Holds the 24 floats that getSpectrumBands fills each update.
        buffer = new float[24];
        app = (SelectApp) activity;
        player = playerserviceconnection;
        setEGLContextClientVersion(1);
        setEGLConfigChooser(false);
        renderer = new VisualsRenderer(activity);
        setRenderer(renderer);
        LayoutInflater layoutinflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        overlay = (RelativeLayout) layoutinflater.inflate(
                Layout.overlay_visuals, null);
        overlay.setOnTouchListener(this);
        frame = (FrameLayout) overlay.findViewById(Id.Frame);

        Object service = activity.getSystemService("window");
        windowManager = (WindowManager) service;
    }

    private void dismissOverlay() {
        clearAnimation();
        app.switchView(0);
    }

    private void setOverlayShown(boolean show) {
        // Returning here also leaves lastTrackId unchanged, so update() retries on every call
        // until layout has happened.
        if (!laidOut) {
            return;
        }
        if (show) {
            // The texts are refreshed even when the overlay is already shown, so a track change
            // updates the visible overlay.
            lastTrackId = player.getPlayId();
            ((TextView) overlay.findViewById(Id.TrackTitle)).setText(player
                    .getTrackTitle());
            ((TextView) overlay.findViewById(Id.TrackArtist)).setText(player
                    .getTrackArtist());
            ((AlbumCover) overlay.findViewById(Id.Cover)).setAlbumCover(player.getAlbumId());
        }
        if (shown == show) {
            return;
        }
        shown = show;
        if (!show) {
            // Hide: a 700 ms collapse of frame, after which HideAnimationListener sets it to GONE.
            ResizeAnimation resizeanimation = new ResizeAnimation(frame, true,
                    0, false);
            resizeanimation.setDuration(700L);
            resizeanimation.setAnimationListener(new HideAnimationListener(this));
            startAnimation(resizeanimation);
            return;
        }
        // The window is added once and stays until onDetachedFromWindow, so later shows only
        // expand the frame again.
        if (!overlayAdded) {
            android.view.WindowManager.LayoutParams layoutparams = new android.view.WindowManager.LayoutParams();
            layoutparams.gravity = 51;
            layoutparams.x = 0;
            layoutparams.y = 0;
            // The window is placed at 0,0 and sized to match this view.
            layoutparams.width = getWidth();
            layoutparams.height = getHeight();
            layoutparams.windowAnimations = 0;
            layoutparams.flags = 1288;
            layoutparams.format = -3;
            overlayAdded = true;
            windowManager.addView(overlay, layoutparams);
        }
        frame.setVisibility(View.VISIBLE);
        ResizeAnimation resizeanimation1 = new ResizeAnimation(
                frame, true, 0, true);
        resizeanimation1.setDuration(700L);
        startAnimation(resizeanimation1);
        // The overlay now stays up for 300 further update() calls.
        hideCountdown = 300;
    }

    final void setActive(boolean active) {
        spectrumMode = active;
    }

    public final FrameLayout getAdContainer() {
        return (FrameLayout) overlay.findViewById(Id.AdContainer);
    }

    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        lastTrackId = -1;
    }

    public final void onDetachedFromWindow() {
        // Resetting shown and overlayAdded lets the next show add the window again.
        if (overlay != null && overlayAdded) {
            shown = false;
            overlayAdded = false;
            windowManager.removeView(overlay);
        }
        super.onDetachedFromWindow();
    }

    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
    }

    /**
     * Touch listener of the overlay window, where a press dismisses as well.
     */
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            default:
                return false;

            case MotionEvent.ACTION_DOWN:
                dismissOverlay();
                break;
        }
        return true;
    }

    /**
     * Only ACTION_DOWN dismisses and is consumed; other actions go to GLSurfaceView.
     */
    public final boolean onTouchEvent(MotionEvent motionevent) {
        boolean handled;
        switch (motionevent.getAction()) {
            default:
                return super.onTouchEvent(motionevent);

            case MotionEvent.ACTION_DOWN:
                handled = true;
                break;
        }
        dismissOverlay();
        return handled;
    }

    public final void update() {
        player.getSpectrumBands(buffer);
        renderer.setSpectrum(buffer);
        // Counts down once per call, so a countdown of 300 reaches 0 on the 300th call and hides
        // the overlay.
        if (hideCountdown > 0) {
            hideCountdown = -1 + hideCountdown;
            if (hideCountdown == 0) {
                setOverlayShown(false);
            }
        }
        // Runs after the countdown, so a new track in the same call reopens the overlay and
        // restarts the countdown at 300.
        if (lastTrackId != player.getPlayId()) {
            setOverlayShown(true);
        }
    }
}
