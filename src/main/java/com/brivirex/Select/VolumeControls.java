/*
 * Volume and menu bar that shows and sets the volume of stream 3 through a VolumeKnob or, when the
 * layout has no knob, an EqualizerSlider, and routes its buttons to the activity. Changes the user
 * makes go to AudioManager in onProgress. Changes made elsewhere are picked up by pollVolume,
 * which the owner calls repeatedly. Volume is handled as a fraction from 0 to 1 of the stream's
 * maximum.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.brivirex.controls.EqualizerSlider;
import com.brivirex.controls.VolumeKnob;
import com.brivirex.controls.ViewProgressListener;

public final class VolumeControls extends FrameLayout implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, ViewProgressListener {

    private AudioManager audioManager;
    private EqualizerSlider volumeSlider;
    private ImageButton aboutButton, visualsButton;
    private ImageButton eqButton;
    private VolumeKnob volumeKnob;
    /**
     * Last polled fraction; the control moves only when a new reading differs from it.
     */
    private float lastVolume;
    private PopupMenu popupMenu;
    /**
     * Number of pollVolume calls left until the next reading.
     */
    private int pollDelay;
    private SelectApp app;

    public VolumeControls(Activity activity) {
        super(activity.getWindow().getContext());
        lastVolume = 0.0F;
        app = (SelectApp) activity;
        audioManager = (AudioManager) app.getSystemService("audio");
        activity.getLayoutInflater().inflate(Layout.volume, this);
        onFinishInflate();
    }

    public final void pollVolume() {
        if (volumeKnob != null) {
            // Advances the knob's animation on every call, whatever the poll delay.
            volumeKnob.stepToTarget();
        }
        // After a reading the delay is set to 10 and counts down once per call, so the volume is
        // read every eleventh call. While the control is touched the delay is not reset and no
        // reading is taken, so the user's drag is not overwritten.
        if (pollDelay <= 0) {
            if (volumeKnob != null) {
                if (!volumeKnob.isTouched()) {
                    pollDelay = 10;
                    // For example, level 7 of 15 gives about 0.467.
                    float volume = (float) audioManager.getStreamVolume(3) * 1.0F
                            / (float) audioManager.getStreamMaxVolume(3);
                    if (volume != lastVolume) {
                        lastVolume = volume;
                        volumeKnob.updatePosition(volume, false);
                    }
                }
            } else if (volumeSlider != null && !volumeSlider.isTouched()) {
                pollDelay = 10;
                float volume = (float) audioManager.getStreamVolume(3) * 1.0F
                        / (float) audioManager.getStreamMaxVolume(3);
                if (volume != lastVolume) {
                    lastVolume = volume;
                    volumeSlider.setPosition(volume, false);
                }
            }
        } else {
            pollDelay -= 1;
        }
    }

    public final void onProgress(View view, float value) {
        if (view == volumeKnob || view == volumeSlider) {
            // Maps the fraction back to a level with rounding: 0.5 with a maximum of 15 gives 7.5,
            // so level 8. No flags are passed.
            audioManager.setStreamVolume(3, Math.round(value
                            * (float) audioManager.getStreamMaxVolume(3)), 0);
        }
    }

    public final void setEqualizerSelected(boolean selected) {
        eqButton.setSelected(selected);
    }

    public final void onClick(View view) {
        if (view == visualsButton) {
            app.switchView(1);
        } else if (view == aboutButton) {
            // Built on the first click and reused afterwards.
            if (popupMenu == null) {
                popupMenu = new PopupMenu(app, aboutButton);
                Menu menu = popupMenu.getMenu();
                popupMenu.getMenuInflater().inflate(MenuIds.app_menu, menu);
                popupMenu.setOnMenuItemClickListener(this);
            }
            popupMenu.show();
        } else if (view == eqButton) {
            // Requests the opposite of what the button shows; the button itself changes only
            // through setEqualizerSelected.
            app.setEqualizerVisible(!eqButton.isSelected());
        }
    }

    protected final void onFinishInflate() {
        visualsButton = (ImageButton) findViewById(Id.SwitchVisuals);
        visualsButton.setOnClickListener(this);
        aboutButton = (ImageButton) findViewById(Id.SwitchAbout);
        aboutButton.setOnClickListener(this);
        eqButton = (ImageButton) findViewById(Id.SwitchEQ);
        eqButton.setOnClickListener(this);
        volumeKnob = (VolumeKnob) findViewById(Id.VolumeKnob);
        // Both controls are optional, so the layout in use decides which one exists.
        if (volumeKnob != null) {
            volumeKnob.setAnimImage(DrawableIds.volume_knob_anim);
            volumeKnob.setListener(this);
        }
        volumeSlider = (EqualizerSlider) findViewById(Id.VolumeSlider);
        if (volumeSlider != null) {
            volumeSlider.setImages(DrawableIds.slider_eq_thumb,
                    DrawableIds.slider_eq_thumb_active, DrawableIds.slider_eq_groove_horizontal,
                    true);
            volumeSlider.setPositionListener(this);
        }
    }

    public final boolean onMenuItemClick(MenuItem menuitem) {
        // Popup items go to the activity's options-menu handler.
        return app.onOptionsItemSelected(menuitem);
    }
}
