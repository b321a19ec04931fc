/*
 * Playback button bar that inflates its layout into itself, wires each button to onClick, and
 * turns clicks into calls on a PlayerServiceConnection. The loop and shuffle buttons show their
 * state through setSelected, which is synced from the player when the views are looked up and
 * whenever a player is set.
 */
package com.brivirex.Select;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivirex.service.PlayerServiceConnection;

public final class TransportControls extends FrameLayout implements View.OnClickListener {

    /**
     * Set through setPlayerService. It must be non-null before any click arrives, because onClick
     * uses it without a check.
     */
    PlayerServiceConnection player;

    Button playButton;

    private ImageButton loopButton;
    private Button nextButton;
    private Button prevButton;
    private ImageButton shuffleButton;

    public TransportControls(Activity activity) {
        super(activity.getWindow().getContext());
        activity.getLayoutInflater().inflate(Layout.transport, this);
        // This view is the inflation parent rather than an inflated view, so onFinishInflate is
        // called by hand to find the buttons.
        onFinishInflate();
    }

    public final View getPlayButtonView() {
        return playButton;
    }

    public final void onClick(View view) {
        if (view == playButton) {
            boolean play = false;
            // A control value of 0 counts as stopped, so a click then starts playback; any other
            // value makes the click set it back to 0.
            if (player.getControlValue() == 0.0F) {
                play = true;
            }
            // With no current track (an id below 0), the click first tries playNextTrack, and if
            // that fails the control stays at 0.
            if (play && player.getTrackId() < 0 && !player.playNextTrack()) {
                play = false;
            }
            PlayerServiceConnection playerserviceconnection = player;
            float f = 0.0F;
            if (play) {
                f = 1.0F;
            }
            playerserviceconnection.setControl(1, 0, f);
            return;
        }
        if (view == nextButton) {
            player.playNextTrack();
            return;
        }
        if (view == prevButton) {
            player.playPreviousTrack();
            return;
        }
        if (view == loopButton) {
            // The button's selected state is the displayed value, so the new value is its inverse.
            // The player is updated first, then the button.
            boolean loop = !loopButton.isSelected();
            player.setPlayLoop(loop);
            loopButton.setSelected(loop);
            return;
        }
        if (view == shuffleButton) {
            boolean shuffle = !shuffleButton.isSelected();
            player.setPlayShuffle(shuffle);
            shuffleButton.setSelected(shuffle);
            return;
        } else {
            return;
        }
    }

    protected final void onFinishInflate() {
        playButton = (Button) findViewById(Id.Play);
        playButton.setOnClickListener(this);

        nextButton = (Button) findViewById(Id.Next);
        nextButton.setOnClickListener(this);

        prevButton = (Button) findViewById(Id.Prev);
        prevButton.setOnClickListener(this);

        shuffleButton = (ImageButton) findViewById(Id.ToggleShuffle);
        shuffleButton.setOnClickListener(this);

        loopButton = (ImageButton) findViewById(Id.ToggleLoop);
        loopButton.setOnClickListener(this);

        // player is still null when this runs from the constructor, so setPlayerService syncs the
        // toggles later.
        if (player != null) {
            loopButton.setSelected(player.isPlayLoop());

            shuffleButton.setSelected(player.isPlayShuffle());
        }
    }

    public final void setPlayerService(PlayerServiceConnection playerserviceconnection) {
        player = playerserviceconnection;
        if (loopButton != null) {
            loopButton.setSelected(player.isPlayLoop());
        }
        if (shuffleButton != null) {
            shuffleButton.setSelected(player.isPlayShuffle());
        }
    }
}
