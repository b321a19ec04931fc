package com.brivirex.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.brivirex.engine.PlayerEngine;

/**
 * Message 1 is the service's tick: it re-posts itself every 33 ms, so frames keep flowing while
 * paused, with nothing loaded, and before onStartCommand has created the engine.
 */
final class PlaybackHandler extends Handler {
    private final PlayerService service;

    PlaybackHandler(PlayerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages return before the re-post below, so they never start a second tick chain.
        if (msg.what != 1) {
            return;
        }
        PlayerEngine engine = service.engine;
        if (engine != null) {
            engine.updateFrame();
            // Section 1, index 0 nonzero means playing.
            boolean playing = engine.getControl(1, 0) != 0.0f;
            // At a track's end the position stays at the length: move on to the next entry, or
            // unload (which stops) when there is none.
            if (playing && engine.getCurrentTrackId() != -1 && engine.getLengthInSamples() > 0
                    && engine.getPositionInSamples() >= engine.getLengthInSamples()) {
                service.playNextTrack();
                // Read again, because playNextTrack may have stopped playback when no entry was
                // left.
                playing = engine.getControl(1, 0) != 0.0f;
            }
            // playState and the play button change only when the playing state changes, not on
            // every tick.
            if ((service.playState != 0) != playing) {
                service.playState = playing ? 1 : 0;
                PlayerService.updatePlayButton(service, !playing);
            }
            // Slots as PlayerCallback reads them: error, 24 spectrum bands, band count, playing,
            // waveform changed, play id, playlist item id, track id, normalized position, and
            // position and length in 1/44100 s.
            engine.getSpectrumBands(service.spectrumBands, 24);
            boolean stripeUpdated = engine.hasStripeUpdated();
            int error = engine.getLastError();
            int playId = engine.getCurrentPlayId();
            int itemId = engine.getCurrentPlaylistId();
            int trackId = engine.getCurrentTrackId();
            float position = engine.getTrackPosition();
            int positionInSamples = engine.getPositionInSamples();
            int lengthInSamples = engine.getLengthInSamples();
            // Every beginBroadcast must be followed by finishBroadcast, even when count is 0.
            int count = service.callbacks.beginBroadcast();
            for (int i = 0; i < count; ++i) {
                try {
                    ((IPlayerServiceCallback) service.callbacks.getBroadcastItem(i)).onFrameUpdate(error,
                            service.spectrumBands, 24, playing, stripeUpdated, playId, itemId, trackId,
                            position, positionInSamples, lengthInSamples);
                } catch (RemoteException ex) {
                }
            }
            service.callbacks.finishBroadcast();
        }
        // 33 ms gives about 30 ticks per second.
        sendEmptyMessageDelayed(1, 33);
    }
}
