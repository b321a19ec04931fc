package com.brivirex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivirex.engine.PlayerEngine;

/**
 * The notification's buttons; runs on the service's main thread and behaves like the UI's
 * transport controls.
 */
final class PlayerControlReceiver extends BroadcastReceiver {
    private final PlayerService service;

    PlayerControlReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The engine must exist by the time a notification button is pressed; it is not checked
        // for null here.
        PlayerEngine engine = service.engine;
        if ("com.brivirex.PlayerService.PLAY".equals(action)) {
            // Toggles; with no track loaded the next entry is loaded first, and with none left
            // playback stays stopped.
            boolean play = engine.getControl(1, 0) == 0.0f;
            if (play && engine.getCurrentTrackId() < 0 && !service.playNextTrack()) {
                play = false;
            }
            if (play) {
                service.requestAudioFocus();
            }
            engine.setControl(1, 0, play ? 1.0f : 0.0f);
        } else if ("com.brivirex.PlayerService.NEXT".equals(action)) {
            service.playNextTrack();
        } else if ("com.brivirex.PlayerService.PREV".equals(action)) {
            // Past 1.5 s (66150 samples at 44100/s) the track restarts instead.
            if (engine.getPositionInSamples() > 11025 * 6) {
                engine.setTrackPosition(0);
            } else {
                int prevId = engine.getPrevPlaylistId();
                // A negative id means there is no previous entry, and nothing changes.
                if (prevId >= 0) {
                    service.loadTrack(prevId, engine.getPlaylistTrackId(prevId), engine.getPlaylistTrackUrl(prevId));
                }
            }
        } else if ("com.brivirex.PlayerService.CLOSE".equals(action)) {
            // Bound clients are asked to close; with none the service stops itself.
            engine.setControl(1, 0, 0.0f);
            if (!service.notifyCloseRequests()) {
                service.stopSelf();
            }
        }
    }
}
